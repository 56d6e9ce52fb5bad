/*
 * Turns a timestamp into a relative label, optionally in possessive form taken from string
 * resources. The labels run from tonight, this morning and yesterday through a weekday name, last
 * week and month and day to a year. getRelativeTimeOfDay gets calendar fields for now with
 * getTime, a calendar-based difference with getTimeDifference and the timestamp's TimeOfDay
 * bucket. It then takes the first matching range from nearest to farthest. Each field is read in
 * the default time zone by formatting with SimpleDateFormat and parsing the digits back.
 */
package com.braberel.android.util;

import android.content.res.Resources;

import com.braberel.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    private DateUtil() {
    }

    public static String getRelativeTimeOfDay(long milliseconds, boolean possessive, Resources res) {
        FormatOptions formatOptions = new FormatOptions(possessive);

        long currentTime = System.currentTimeMillis();
        TimeOfDay.getTimeOfDay(currentTime);

        Time timeNow = getTime(currentTime);

        String formattedDateForTonight = null;

        Date date = new Date(milliseconds);

        TimeOfDay paramTimeOfDay = TimeOfDay.getTimeOfDay(milliseconds);

        Time paramTime = getTime(milliseconds);

        TimeDifference paramTimeDiff = getTimeDifference(milliseconds, currentTime);

        // Tonight: the timestamp is in the 21 to 24 hour bucket and at most NIGHT's 3 hours back.
        // Example: now 23:00, timestamp 21:30 the same day gives hourDiff 2.
        if (paramTimeOfDay.equals(TimeOfDay.NIGHT) && paramTimeDiff.hourDiff <=
                TimeOfDay.NIGHT.getLength()) {
            formattedDateForTonight = getFormattedDateForTonight(formatOptions, res);
        } else if ((timeNow.hour + TimeOfDay.NIGHT.getLength()) > paramTimeDiff.hourDiff) {
            formattedDateForTonight = getFormattedDateForToday(paramTimeOfDay, formatOptions, res);
        } else if ((timeNow.hour + 24) > paramTimeDiff.hourDiff) {
            formattedDateForTonight = getFormattedDateForYesterday(formatOptions, res);
        } else if (timeNow.dayInWeek > paramTimeDiff.dayDiff) {
            formattedDateForTonight = getFormattedDateForThisWeek(date, formatOptions, res);
        } else if ((timeNow.dayInWeek + 7) > paramTimeDiff.dayDiff) {
            formattedDateForTonight = getFormattedDateForLastWeek(formatOptions, res);
        } else if (timeNow.year == paramTime.year) {
            formattedDateForTonight = getFormattedDateForThisYear(date, formatOptions, res);
        } else {
            formattedDateForTonight = getFormattedDateForPreviousYear(date, formatOptions, res);
        }

        return formattedDateForTonight;
    }

    private static String getFormattedDateForTonight(FormatOptions formatOptions, Resources res) {
        String dateToDisplay;
        if (formatOptions.posessive) {
            dateToDisplay = res.getString(R.string.this_night_possessive);
        } else {
            dateToDisplay = res.getString(R.string.this_night);
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForToday(TimeOfDay paramTimeOfDay, FormatOptions formatOptions, Resources res) {
        String dateToDisplay;
        switch (paramTimeOfDay) {
            // EARLY_MORNING and NIGHT have no case of their own, so both fall to the default and
            // get the last night strings.
            case MORNING:

                if (formatOptions.posessive) {
                    dateToDisplay = res.getString(R.string.this_morning_possessive);
                } else {
                    dateToDisplay = res.getString(R.string.this_morning);
                }
                break;
            case AFTERNOON:
                if (formatOptions.posessive) {
                    dateToDisplay = res.getString(R.string.this_afternoon_possessive);
                } else {
                    dateToDisplay = res.getString(R.string.this_afternoon);
                }
                break;
            case EVENING:
                if (formatOptions.posessive) {
                    dateToDisplay = res.getString(R.string.this_evening_possessive);
                } else {
                    dateToDisplay = res.getString(R.string.this_evening);
                }
                break;
            default:
                if (formatOptions.posessive) {
                    dateToDisplay = res.getString(R.string.last_night_possessive);
                } else {
                    dateToDisplay = res.getString(R.string.last_night);
                }
                break;
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForYesterday(FormatOptions formatOptions, Resources res) {
        String dateToDisplay;
        if (formatOptions.posessive) {
            dateToDisplay = res.getString(R.string.yesterday_possessive);
        } else {
            dateToDisplay = res.getString(R.string.yesterday);
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForThisWeek(Date date, FormatOptions formatOptions, Resources res) {
        String dateToDisplay;
        // The pattern formats the full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        dateToDisplay = sdf.format(date);
        if (formatOptions.posessive) {
            // The possessive suffix is appended to the formatted text, not chosen as a separate
            // string.
            dateToDisplay = dateToDisplay + res.getString(R.string.day_possessive);
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForLastWeek(FormatOptions formatOptions, Resources res) {
        String dateToDisplay;
        if (formatOptions.posessive) {
            dateToDisplay = res.getString(R.string.last_week_possessive);
        } else {
            dateToDisplay = res.getString(R.string.last_week);
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForThisYear(Date date, FormatOptions formatOptions, Resources res) {
        String dateToDisplay;SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
        dateToDisplay = sdf.format(date);
        if (formatOptions.posessive) {
            dateToDisplay = dateToDisplay + res.getString(R.string.day_possessive);
        }
        return dateToDisplay;
    }

    private static String getFormattedDateForPreviousYear(Date date, FormatOptions formatOptions, Resources res) {
        String dateToDisplay;SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        dateToDisplay = sdf.format(date);
        if (formatOptions.posessive) {
            dateToDisplay = dateToDisplay + res.getString(R.string.day_possessive);
        }
        return dateToDisplay;
    }

    private static Time getTime(long milliseconds) {
        Date date = new Date(milliseconds);

        // Locale.US keeps the digits ASCII so that parseInt succeeds under every default locale.
        int year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(date));
        int month = Integer.parseInt(new SimpleDateFormat("M", Locale.US).format(date));
        int week = Integer.parseInt(new SimpleDateFormat("w", Locale.US).format(date));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // D is the day within the year, not the day of the month.
        int day = Integer.parseInt(new SimpleDateFormat("D", Locale.US).format(date));
        int hour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(date));

        Time time = new Time();
        time.year = year;
        time.month = month;
        time.week = week;
        time.dayInWeek = dayInWeek;
        time.day = day;
        time.hour = hour;
        return time;
    }

    /**
     * The differences are calendar-based, not elapsed time. Example: 23:59 to 00:01 the next day
     * gives dayDiff 1 and hourDiff (0 - 23) + 24 = 1.
     */
    private static TimeDifference getTimeDifference(Long paramMilliseconds, Long currentMilliseconds) {
        Date paramDate = new Date(paramMilliseconds);

        Date currentDate = new Date(currentMilliseconds);

        int paramYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(paramDate));

        int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(currentDate));

        int yearDiff = currentYear - paramYear;

        int paramMonth = Integer.parseInt(new SimpleDateFormat("M", Locale.US).format(paramDate));

        int currentMonth = Integer.parseInt(new SimpleDateFormat("M", Locale.US).format(currentDate));

        int monthDiff = (currentMonth - paramMonth) + (yearDiff * 12);

        int paramWeek = Integer.parseInt(new SimpleDateFormat("w", Locale.US).format(paramDate));

        int currentWeek = Integer.parseInt(new SimpleDateFormat("w", Locale.US).format(currentDate));

        // A year is counted as 52 weeks here.
        int weekDiff = (currentWeek - paramWeek) + (yearDiff * 52);

        int paramDayInYear = Integer.parseInt(new SimpleDateFormat("D", Locale.US).format(paramDate));

        int currentDayInYear = Integer.parseInt(new SimpleDateFormat("D", Locale.US).format(currentDate));

        int dayDiff = (currentDayInYear - paramDayInYear);

        //calculate the day difference including leap year
        for (int counter = 0; counter < yearDiff; counter++) {
            // Adds the full length of each year from paramYear up to the year before currentYear.
            // Example: Dec 31 2023 (day 365) to Jan 1 2024 (day 1) gives 1 - 365 + 365 = 1.
            int currentCounterYear = paramYear + counter;

            if (isLeapYear(currentCounterYear)) {
                dayDiff += 366;
            } else {
                dayDiff += 365;
            }
        }

        int paramHour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(paramDate));

        int currentHour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(currentDate));

        // The 24L makes the multiplication long.
        long hourDiff = (currentHour - paramHour) + (dayDiff * 24L);

        TimeDifference timeDifference = new TimeDifference();
        timeDifference.yearDiff = yearDiff;
        timeDifference.monthDiff = monthDiff;
        timeDifference.weekDiff = weekDiff;
        timeDifference.dayDiff = dayDiff;
        timeDifference.hourDiff = hourDiff;

        return timeDifference;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 is a leap year, 1900 is not.
        return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
    }

    /**
     * Calendar-based differences from the timestamp to now, filled only by getTimeDifference.
     */
    private static class TimeDifference {
        private int yearDiff;
        private int monthDiff;
        private int weekDiff;
        private int dayDiff;
        private long hourDiff;
    }

    /**
     * Calendar fields of a single instant in the default time zone, filled by getTime.
     */
    private static class Time {
        private int year;
        private int month;
        private int week;
        private int dayInWeek;
        private int day;
        private int hour;
    }

    private static class FormatOptions {
        boolean posessive;

        FormatOptions(boolean posessive) {
            this.posessive = posessive;
        }
    }

    /**
     * Hour-of-day buckets, each with an inclusive start and an exclusive end, covering 0 to 24
     * without gaps.
     */
    public enum TimeOfDay {
        EARLY_MORNING("Early Morning", 0, 4),
        MORNING("Morning", 4, 11),
        AFTERNOON("Afternoon", 11, 17),
        EVENING("Evening", 17, 21),
        NIGHT("Night", 21, 24);

        private final String mTitle;
        private final int mStart;
        private final int mEnd;

        private TimeOfDay(String title, int start, int end) {
            this.mTitle = title;
            this.mStart = start;
            this.mEnd = end;
        }

        String getTitle() {
            return mTitle;
        }

        /**
         * The length in hours: NIGHT gives 24 - 21 = 3, used as the tonight window and the today
         * offset.
         */
        int getLength() {
            return mEnd - mStart;
        }

        /**
         * Takes the hour in the default time zone and tests the buckets in order. Hours 21 to 23
         * match none of the first four, so they return NIGHT.
         */
        public static TimeOfDay getTimeOfDay(long milliseconds) {
            Date date = new Date(milliseconds);
            int hour = Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(date));
            if (hour >= EARLY_MORNING.mStart && hour < EARLY_MORNING.mEnd) {
                return EARLY_MORNING;
            }

            if (hour >= MORNING.mStart && hour < MORNING.mEnd) {
                return MORNING;
            }

            if (hour >= AFTERNOON.mStart && hour < AFTERNOON.mEnd) {
                return AFTERNOON;
            }

            if (hour >= EVENING.mStart && hour < EVENING.mEnd) {
                return EVENING;
            }

            return NIGHT;
        }

        boolean isAfter(TimeOfDay timeOfDay) {
            // Compares only the start hours, so a bucket is never after itself.
            return this.mStart > timeOfDay.mStart;
        }
    }
}
