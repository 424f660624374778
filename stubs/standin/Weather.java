/* Stand-in for the outside weather web service the app asks (HttpConstant.weatherUrl), which cannot be had here: a day-by-day forecast for the requested city, each day computed from the city and its date. */
package standin;

import com.alibaba.fastjson.JSONArray;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * weather.json?city=...: "resultvalue" lists yesterday, today and the six days after, oldest first (the app
 * shows the entries from the second on, the first page as today). A day is worked out once per city and
 * date from a seasonal curve and the city's own climate, then kept, so every answer about it agrees.
 */
public final class Weather {
    /** One day of one city, in the keys the app reads (WeatherModel). */
    public static final class Day {
        public final String date, week;
        public volatile String weaday, weanight, ltemp, htemp, wind;

        Day(LocalDate date) {
            this.date = date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
            this.week = "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1);
        }

        Object toJson() {
            String weather = weaday.equals(weanight) ? weaday : weaday + "转" + weanight;
            return Reply.obj("date", date, "week", week, "weather", weather, "ltemp", ltemp, "htemp", htemp,
                    "wind", wind, "weaday", weaday, "weanight", weanight);
        }
    }

    private static final String[] SKIES = { "晴", "晴", "多云", "多云", "阴", "雨" };
    private static final String[] WINDS = { "北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风" };
    private static final Map<String, Day> days = new HashMap<>();

    private Weather() {
    }

    public static void register(StandInServer s) {
        s.route("/open/weather.json", Weather::forecast);
    }

    /** The city's forecast for that date: worked out on the first ask, the same day after. */
    public static synchronized Day day(String city, LocalDate date) {
        Day day = days.get(city + "/" + date);
        if (day == null) {
            day = new Day(date);
            Random climate = new Random(city.hashCode());
            int mean = 8 + climate.nextInt(13), swing = 8 + climate.nextInt(8);
            Random today = new Random(city.hashCode() * 31L + date.toEpochDay());
            // coldest in mid-January, warmest in mid-July
            double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
            int high = (int) Math.round(mean + swing * season) + today.nextInt(7) - 3;
            int low = high - 4 - today.nextInt(6);
            day.weaday = sky(SKIES[today.nextInt(SKIES.length)], high, low);
            day.weanight = sky(SKIES[today.nextInt(SKIES.length)], high, low);
            day.htemp = high + "℃";
            day.ltemp = low + "℃";
            day.wind = WINDS[today.nextInt(WINDS.length)] + (1 + today.nextInt(5)) + "级";
            days.put(city + "/" + date, day);
        }
        return day;
    }

    /** Rain is thunder rain on hot days and snow below freezing. */
    private static String sky(String sky, int high, int low) {
        if (!sky.equals("雨")) return sky;
        return high >= 25 ? "雷雨" : low < 0 ? "小雪" : "小雨";
    }

    // ---- endpoints ----

    /** GET city: {"resultcode":"200","resultvalue":[day, ...]}; no city gives resultcode "201" and no days. */
    static Object forecast(Request req) {
        String city = req.str("city");
        if (city.isEmpty()) return Reply.obj("resultcode", "201");
        LocalDate today = LocalDate.now();
        JSONArray list = new JSONArray();
        for (int i = -1; i <= 6; i++) list.add(day(city, today.plusDays(i)).toJson());
        return Reply.obj("resultcode", "200", "resultvalue", list);
    }
}
