/*
 * Only namespaces for native entry points plus three static string fields; the Java code here does
 * no key handling of its own.
 */
package app.security.guard;

/**
 * Key material that the SDK keeps in its native guard library. Neither the library nor the key
 * values are part of this source: the methods are native and the parameters are filled only by
 * that library, so calling them without it fails.
 */
public final class NativeGuard {

    public static final class Keys {
        /**
         * These methods are static native, so loading the class works, but a call without the
         * library throws UnsatisfiedLinkError.
         */
        public static final class Source {
            /** The default key. */
            public static native byte[] get();
        }

        public static final class Decryptor {
            /** Decrypts data with key and iv. */
            public static native byte[] decrypt(byte[] key, byte[] iv, byte[] data);
        }
    }

    public static final class Rsa {
        /** Parameters (decimal text) of the cache key, base^exponent mod modulus; null here. */
        public static final class Params {
            /**
             * Not final, so any code in the process can reassign these fields.
             */
            public static String base;
            public static String exponent;
            public static String modulus;
        }
    }
}
