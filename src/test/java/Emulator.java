import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * MicroEmulator without a screen, inside the test JVM, set up as org.microemu.app.Headless does:
 * the default device (a 176 x 220 canvas), an in-memory record store, and the MIDlet's classes
 * loaded by the test's own class loader, so that a test sees the same static fields as the game.
 */
final class Emulator
{
	private static Common emulator;

	private Emulator()
	{
	}

	/** The emulated phone without a MIDlet: enough for canvases, key codes and the record store. */
	static synchronized void init() throws Exception
	{
		if (emulator == null)
		{
			setUp(null);
		}
	}

	/** Starts the MIDlet class (for example "GloftQP1C") as the phone would: its startApp runs. */
	static synchronized void start(String midletClass) throws Exception
	{
		setUp(midletClass);
		emulator.initMIDlet(true);
	}

	private static void setUp(String midletClass) throws Exception
	{
		Headless headless = new Headless();
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(headless);

		List<String> args = new ArrayList<String>();
		args.add("--rms");
		args.add("memory");
		args.add("--usesystemclassloader");
		if (midletClass != null)
		{
			args.add(midletClass);
		}
		DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
		emulator.initParams(args, device, J2SEDevice.class);
	}
}
