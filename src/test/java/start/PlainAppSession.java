package start;

import android.app.Application;

import org.robolectric.annotation.Config;

/**
 * The start command's session while the manifest's application class is not in the build yet: the
 * same host on a plain Application, so the screens that are in the build can be started by class name.
 */
@Config(application = Application.class)
public class PlainAppSession extends StartSession {
}
