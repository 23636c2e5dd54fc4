/*
 * Empty subclass of the framework Application class; it adds no behaviour.
 */
package telvolia.ks.library.application;

import android.app.Application;

public class KSApplication extends Application {
}
