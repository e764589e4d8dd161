/*
 * Static logging entry points; both bodies are empty, so calls to them have no effect.
 */
package it.performer.Utilities;

public class Log {
    public static void iClassMethod() {
    }

    public static void i(String message) {
    }
}
