import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * An instance plays one animation of a Sprite at a position: each frame the game calls update(),
 * which draws the current animation frame into GameCanvas.graphics, then play(1), which moves the
 * animation on by one step.
 *
 * The statics are the sound player: sound i is the file i of the pack "/2", played on a channel
 * over MMAPI. A sound that fails to load or play is skipped.
 */
final class Animator
{
	private Sprite sprite;
	private int x;
	private int y;
	private int animation;
	private int frame;
	private int frameTime;
	private int loops;
	private boolean finished;

	void setSprite(Sprite sprite)
	{
		this.sprite = sprite;
	}

	Sprite getSprite()
	{
		return sprite;
	}

	void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/** Starts animation anim from its first frame; loops is the number of plays, -1 for ever. */
	void setAnimation(int anim, int loops)
	{
		animation = anim;
		this.loops = loops;
		frame = 0;
		frameTime = 0;
		finished = false;
	}

	int getAnimation()
	{
		return animation;
	}

	/** Draws the current frame. */
	void update()
	{
		sprite.drawAnimFrame(GameCanvas.graphics, animation, frame, x, y, 0);
	}

	/** Moves the animation on by the given number of game frames. */
	void play(int steps)
	{
		if (finished)
		{
			return;
		}
		frameTime += steps;
		if (frameTime < sprite.getAnimFrameTime(animation, frame))
		{
			return;
		}
		frameTime = 0;
		if (++frame < getFrameCount())
		{
			return;
		}
		if (loops > 0 && --loops == 0)
		{
			frame = getFrameCount() - 1;
			finished = true;
		}
		else
		{
			frame = 0;
		}
	}

	/** True once an animation that does not loop for ever has played out. */
	boolean isFinished()
	{
		return finished;
	}

	int getFrame()
	{
		return frame;
	}

	void setFrame(int frame)
	{
		this.frame = frame;
		frameTime = 0;
	}

	int getFrameCount()
	{
		return sprite.getAnimFrameCount(animation);
	}

	// ---- Sound ---------------------------------------------------------------------------------
	// A new Player is made from the sound's bytes for each play: a player that has ended cannot be
	// relied on to start again (MicroEmulator closes it).

	private static byte[][] sounds;
	/** The player on each channel; null once its sound has ended (as of the last tick). */
	private static final Player[] channels = new Player[1];
	private static final boolean[] ended = new boolean[1];

	private static final PlayerListener endWatcher = new PlayerListener()
	{
		public void playerUpdate(Player player, String event, Object data)
		{
			if (END_OF_MEDIA.equals(event) || STOPPED.equals(event) || CLOSED.equals(event))
			{
				for (int c = 0; c < channels.length; c++)
				{
					if (channels[c] == player)
					{
						ended[c] = true;
					}
				}
			}
		}
	};

	static void initSounds(int count)
	{
		sounds = new byte[count][];
	}

	static void loadSound(String pack, int index)
	{
		sounds[index] = GameCanvas.readFile(pack + "/" + index);
	}

	/** Plays sound on channel (a negative sound only stops it); loop is the number of plays, -1 for ever. */
	static void start(int channel, int sound, int loop, int volume, int unused)
	{
		stopChannel(channel);
		if (sound < 0 || sounds[sound] == null)
		{
			return;
		}
		byte[] data = sounds[sound];
		boolean midi = data.length > 3 && data[0] == 'M' && data[1] == 'T' && data[2] == 'h' && data[3] == 'd';
		try
		{
			Player player = Manager.createPlayer(new ByteArrayInputStream(data), midi ? "audio/midi" : "audio/x-wav");
			player.addPlayerListener(endWatcher);
			player.realize();
			player.prefetch();
			if (loop < 0 || loop > 1)
			{
				player.setLoopCount(loop);
			}
			VolumeControl level = (VolumeControl) player.getControl("VolumeControl");
			if (level != null)
			{
				level.setLevel(volume);
			}
			ended[channel] = false;
			channels[channel] = player;
			player.start();
		}
		catch (Exception e)
		{
			stopChannel(channel);
		}
	}

	/** True when nothing plays on the channel any more. */
	static boolean isDone(int channel)
	{
		return channels[channel] == null;
	}

	/** Once a frame: frees the channels whose sound has ended. */
	static void tick()
	{
		for (int c = 0; c < channels.length; c++)
		{
			if (ended[c])
			{
				stopChannel(c);
			}
		}
	}

	/** Stops the sound on the channel. */
	static void stopChannel(int channel)
	{
		Player player = channels[channel];
		channels[channel] = null;
		ended[channel] = false;
		if (player != null)
		{
			player.close();
		}
	}

	/** Stops every channel. */
	static void stopSound()
	{
		for (int c = 0; c < channels.length; c++)
		{
			stopChannel(c);
		}
	}

	/** Sets the play position (microseconds) of the channel's sound. */
	static void setMediaTime(int channel, long time)
	{
		if (channels[channel] != null)
		{
			try
			{
				channels[channel].setMediaTime(time);
			}
			catch (Exception e)
			{
			}
		}
	}
}
