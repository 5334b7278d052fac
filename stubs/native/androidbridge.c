/* Stand-in for strongSwan's libandroidbridge: an empty native library, so that App's
   System.loadLibrary("androidbridge") succeeds on a JVM. It holds no code. */
