/*
 * Comparator that orders contacts by their group letters, with "#" placed after every letter.
 */
package com.example.wormim.sort;

import java.util.Comparator;

/**
 * 按拼音首字母排序联系人，"#" 放在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean isOther1 = o1.getSortLetters().equals("#");
		boolean isOther2 = o2.getSortLetters().equals("#");
		// Any "#" entry sorts after all others, and two "#" entries compare equal. For example,
		// "#" against "A" returns 1.
		if (isOther1 || isOther2) {
			if (isOther1 && isOther2) {
				return 0;
			}
			return isOther1 ? 1 : -1;
		}
		// Otherwise plain String order, so a lowercase letter sorts after every uppercase one.
		// Null letters throw on the equals calls above.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
