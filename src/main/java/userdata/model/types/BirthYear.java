/*
 * Immutable year, month and day triple with a lenient parse from text; nothing checks that month
 * or day are in range.
 */
package userdata.model.types;

/**
 * A user's birth date as year, month and day, the [year, month, day] array of the server's JSON.
 */
public class BirthYear {

    private final int year;
    private final int month;
    private final int day;

    public BirthYear(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Reads "[y,m,d]" (the server's array as a string), "y-m-d" or a plain "y"; missing month and
     * day become 1. Returns null for null, blank or unreadable text.
     */
    public static BirthYear parse(String text) {
        if (text == null) {
            return null;
        }
        // Brackets, whitespace and quotes are stripped, then a comma, dash or dot splits the rest.
        // For example, "[1980, 5, 3]" becomes "1980,5,3" and gives 1980, 5, 3, while blank text
        // leaves a single "" that fails parseInt.
        String[] parts = text.replaceAll("[\\[\\]\\s\"]", "").split("[,\\-.]");
        try {
            int year = Integer.parseInt(parts[0]);
            int month = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            // Parts after the third are ignored, so "1980-5-3-9" still parses.
            int day = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
            return new BirthYear(year, month, day);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
