package com.google.common.base;

import java.util.Arrays;

/**
 * Test runtime only: the tests run on the newer Guava that Robolectric needs, which no longer has
 * the Objects.toStringHelper of the app's Guava 19. This class stands in front of the newer
 * Guava's Objects with its members plus toStringHelper, handing on to MoreObjects.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(MoreObjects.toStringHelper(self));
    }

    public static ToStringHelper toStringHelper(Class<?> clazz) {
        return new ToStringHelper(MoreObjects.toStringHelper(clazz));
    }

    public static final class ToStringHelper {
        private final MoreObjects.ToStringHelper _helper;

        ToStringHelper(MoreObjects.ToStringHelper helper) {
            _helper = helper;
        }

        public ToStringHelper add(String name, Object value) {
            _helper.add(name, value);
            return this;
        }

        public ToStringHelper add(String name, int value) {
            _helper.add(name, value);
            return this;
        }

        @Override
        public String toString() {
            return _helper.toString();
        }
    }
}
