/* Stand-in for SQLCipher's native library on the host: an empty libsqlcipher.so, so that
 * System.loadLibrary("sqlcipher") succeeds under Robolectric. The database itself goes to the
 * platform SQLite through stubs/.../SupportOpenHelperFactory; nothing here is called. */
