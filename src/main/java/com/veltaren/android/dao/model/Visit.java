/*
 * Reply to creating a visit: the visit hash, a nested visitor with its own hash, and a nested
 * country with its id.
 */
package com.veltaren.android.dao.model;

public class Visit {
    String hash;
    Visitor visitor;
    Country country;

    public String getHash() {
        return hash;
    }

    public Visitor getVisitor() {
        return visitor;
    }

    public Country getCountry() {
        return country;
    }

    public static class Visitor {
        String hash;

        public String getHash() {
            return hash;
        }
    }

    public static class Country {
        String id;

        public String getId() {
            return id;
        }
    }
}
