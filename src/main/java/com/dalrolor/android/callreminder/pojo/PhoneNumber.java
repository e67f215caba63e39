/*
 * Immutable phone number together with the label of its type, shown together by toString.
 */
package com.dalrolor.android.callreminder.pojo;

/**
 * A phone number of a contact with the label of its type (home, mobile, ...).
 */
public class PhoneNumber {

    private final String number;
    private final String type;

    public PhoneNumber(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The label shown when choosing a number to dial.
     */
    @Override
    public String toString() {
        // A null or empty type shows only the number. For example, ("555", "Home") gives "Home:
        // 555" and ("555", "") gives "555".
        return type == null || type.isEmpty() ? number : type + ": " + number;
    }
}
