/*
 * Runs a Swing window for a game. Startup builds the frame, waits for the first resize to create
 * two off-screen images, initializes the game, then starts a loop thread. Each frame, that thread
 * snapshots input, updates, draws into the back image and swaps it onto the screen. Input arrives
 * on the event thread through the listener methods, which write into a shared incoming state under
 * the lock of the single Main instance. Image swaps happen under the component's lock, and the
 * loop waits for each paint to finish. Full-screen switching rebuilds the frame around a chosen
 * display mode, and the rest are static helpers for random choice, file and BMP loading,
 * parenthesis-aware splitting, text, angle and colour math.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Implements every listener it registers, plus LayoutManager and Runnable, so one object both
 * receives events and runs the game loop; the listener methods lock on this instance.
 */
public class Main implements LayoutManager, KeyListener, MouseListener, MouseMotionListener,
	MouseWheelListener, WindowListener, ComponentListener, Runnable
{
	/**
	 * Frame-rate cap; run turns it into a minimum frame time of 1000/30 = 33 ms by integer
	 * division.
	 */
	static final int kTargetFPS = 30;
	/**
	 * Smallest display mode toggleFullscreen accepts; the sum of width and height, 1792, is the
	 * divisor that scales each mode's size excess.
	 */
	static final int kDesiredWindowWidth = 1024;
	static final int kDesiredWindowHeight = 768;
	/**
	 * Logical size of the rendered image; both buffers are allocated at this size and mouse
	 * positions are reported in it.
	 */
	public static int mWindowWidth = 1024;
	public static int mWindowHeight = 768;
	/**
	 * Size of the drawing area on screen; in full screen it is larger than the logical size, and
	 * half the difference goes on each side to centre the image.
	 */
	public static int mActualWindowWidth = 1024;
	public static int mActualWindowHeight = 768;
	public static Main mMain;
	public static JFrame mJFrame;
	public static MyJComponent mJComponent;
	public static ImageIcon mWindowIcon;
	public static Random mRandom;
	/**
	 * Written by listener methods on the event thread while holding the lock of mMain;
	 * updateInputState swaps it with the game-side object each frame.
	 */
	public static InputState mInputStateIncoming = new InputState();
	public static boolean mShouldQuit = false;
	public static boolean mFullScreen = false;
	/**
	 * Saved before leaving windowed mode so setWindowedMode can restore it.
	 */
	public static DisplayMode mWindowedDisplayMode;
	public static DisplayMode mFullScreenDisplayMode;
	/**
	 * paintComponent shows the front image, and the back image's Graphics is stored in
	 * Q.mGraphics; componentResized replaces both and swapImageBuffersAndRepaint exchanges them.
	 */
	public static BufferedImage mFrontBufferImage;
	public static BufferedImage mBackBufferImage;
	/**
	 * Handshake between the loop thread and the event thread: set after a repaint request and
	 * cleared at the end of paintComponent; volatile so the loop's polling sees the change.
	 */
	public static volatile boolean mWaitForRepaint = false;
	/**
	 * When set, swapping, repainting and the wait for paint are all skipped.
	 */
	public static boolean mDontDraw = false;
	/**
	 * When set, the loop runs frames back to back without sleeping off leftover time.
	 */
	public static boolean mDontSleep = false;
	
	/**
	 * Order matters here. The frame must be visible before the wait, because Q.mGraphics only
	 * becomes non-null when componentResized builds the buffers. The game is initialized only
	 * after that, and the loop thread starts last. A failed initialize ends the process.
	 */
	public static void main(String[] args)
	{
		mMain = new Main();
		Q.mGame = new Game();
		mRandom = new Random(System.currentTimeMillis());
		initFrame();
		mJFrame.setLocation(128, 64);
		readyFrame();
		while(!graphicsReady())
		{
			try {Thread.sleep(50);} catch(Exception exc) {}
		}
		boolean initialized = Q.mGame.initialize();
		if(!initialized)
		{
			System.exit(0);
		}
		// Clears the first back image before anything is drawn into it.
		Q.mGraphics.setColor(Color.BLACK);
		Q.mGraphics.fillRect(0, 0, mWindowWidth, mWindowHeight);
		new Thread(mMain).start();
	}

	/**
	 * Reads Q.mGraphics under the same lock componentResized holds while setting it.
	 */
	private static boolean graphicsReady()
	{
		synchronized(mJComponent)
		{
			return Q.mGraphics != null;
		}
	}
	
	/**
	 * Content component that puts the front image on screen.
	 */
	public static class MyJComponent extends JComponent
	{
		/**
		 * Runs on the event thread. It fills the whole on-screen area black, then draws the
		 * logical-size front image offset by half the size difference; in a 1366x768 full screen
		 * the offset is (171, 0). The component lock keeps a swap from changing the front image
		 * mid-paint, and clearing mWaitForRepaint afterwards releases the waiting loop thread.
		 */
		public void paintComponent(Graphics g) 
		{ 
			synchronized(Main.mJComponent)
			{
				g.setColor(Color.BLACK);
				g.fillRect(0,0,Main.mActualWindowWidth,Main.mActualWindowHeight);
				if(Main.mFrontBufferImage != null)
					g.drawImage(Main.mFrontBufferImage, (Main.mActualWindowWidth-Main.mWindowWidth)/2,(Main.mActualWindowHeight-Main.mWindowHeight)/2,null); 
			}
			mWaitForRepaint = false;
		} 
		
		/**
		 * Lets pack size the window's content to the logical image size.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension(Main.mWindowWidth, Main.mWindowHeight);
		}
	}		

	/**
	 * Builds a fresh frame and content component and wires the single Main instance as every
	 * listener, so a rebuilt frame still feeds the same input state. The icon is loaded once and
	 * reused on later rebuilds; a failed load is logged and the frame gets no icon. Closing is
	 * left to windowClosing.
	 */
	static void initFrame()
	{
		mJFrame = new JFrame("Heroes vs Monsters");
		{
			mJComponent = new MyJComponent();

			mJFrame.getContentPane().add(mJComponent);
			mJComponent.addComponentListener(mMain);
			mJComponent.addMouseListener(mMain);
			mJComponent.addMouseMotionListener(mMain);
			mJComponent.addMouseWheelListener(mMain);
		}
		mJFrame.addKeyListener(mMain);
		mJFrame.addWindowListener(mMain);
		mJFrame.setResizable(false);
		if(mWindowIcon == null)
		{
			try
			{
				byte[] data = readFile("icon.png");
				mWindowIcon = new ImageIcon(data);
			}
			catch(Exception exc)
			{
				System.out.println("Failed to load icon: "+exc);
			}
		}
		if(mWindowIcon != null)
			mJFrame.setIconImage(mWindowIcon.getImage());
		mJFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * pack sizes the frame around the component's preferred size; once the component has a size,
	 * componentResized allocates the buffers.
	 */
	static void readyFrame()
	{
		mJFrame.pack();
		mJFrame.setVisible(true);		
	}

	/**
	 * Called from the loop thread after drawing. Under the component lock the two images trade
	 * roles and Q.mGraphics moves to the new back image, so the next frame draws into the image
	 * that was just on screen. It then polls every 10 ms until paintComponent clears the flag, so
	 * each drawn frame reaches the screen before the next swap.
	 */
	public static void swapImageBuffersAndRepaint()
	{
		if(mDontDraw)
			return;
		synchronized(mJComponent)
		{
			BufferedImage temp = mFrontBufferImage;
			mFrontBufferImage = mBackBufferImage;
			mBackBufferImage = temp;
			if(mBackBufferImage != null)
				Q.mGraphics = (Graphics2D) mBackBufferImage.getGraphics();
			mJComponent.repaint();
			mWaitForRepaint = true;
		}
		while(mWaitForRepaint)
		{
			try{Thread.sleep(10);}catch(Exception exc){}
		}
	}

	/**
	 * Game loop on its own thread. Each pass takes an input snapshot, updates with the
	 * milliseconds since the previous update began, draws, swaps, then sleeps what is left of the
	 * 33 ms budget; a pass that took 40 ms sleeps nothing. Any Throwable is printed and the loop
	 * goes on, so only mShouldQuit ends it and the process.
	 */
	public void run()
	{
		long startUpdateTime = System.currentTimeMillis();
		long minFrameTime = 1000/kTargetFPS; //in milliseconds
		while(!mShouldQuit)
		{
			try
			{
				long startFrameTime = System.currentTimeMillis();
				updateInputState();
				// Measured from the previous update start, so the previous draw, swap and sleep
				// count too; the first pass counts from loop entry.
				long timePassed = System.currentTimeMillis()-startUpdateTime;
				startUpdateTime = System.currentTimeMillis();
				Q.mGame.updateApp((int)timePassed);
				Q.mGame.drawApp();
				swapImageBuffersAndRepaint();
				Thread.yield();
				//sleep if we have excess time this frame
				long timeRemaining = startFrameTime + minFrameTime - System.currentTimeMillis();
				if(timeRemaining > 0)
				{
					try 
					{
						if(!mDontSleep)
							Thread.sleep(timeRemaining); 
					}
					catch(InterruptedException e){}
				}
			}
			catch(Throwable exc)
			{
				exc.printStackTrace();
			}
		}
	    System.exit(0);
	}
	
	/**
	 * From full screen this goes back to windowed mode. Otherwise it picks a display mode of at
	 * least 1024x768 that best matches the current screen's shape, rebuilds the frame undecorated
	 * and switches the device. It returns false when no mode qualifies or when a step throws; a
	 * throw also restores windowed mode.
	 */
	public static boolean toggleFullscreen() 
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		
		if (mFullScreen)
		{
			// switch back to windowed mode
			setWindowedMode();
			return true;
		} 
		else 
		{
			try
			{
				
				//get the desired aspect ratio
				mWindowedDisplayMode = gd.getDisplayMode();
				double windowedAspectRatio = (mWindowedDisplayMode.getWidth() / (double)mWindowedDisplayMode.getHeight());

				//get the closest supported mode
				DisplayMode[] displayModes = gd.getDisplayModes();
				DisplayMode bestDisplayMode = null;
				// Large starting scores, so the first qualifying mode always replaces them.
				double bestFarOff = 5.36870911E08;
				double bestAspectRatioFarOff = 4.4942328371557893E307;
				for(int index=0;index<displayModes.length;index++)
				{
					int width = displayModes[index].getWidth();
					int height = displayModes[index].getHeight();
					if(width >= kDesiredWindowWidth && height >= kDesiredWindowHeight)
					{
						double aspectRatio = (double)width/height;
						// The score is relative size excess plus relative aspect mismatch. With a
						// 1920x1080 desktop, 1366x768 scores 342/1792 plus about 0.0005, roughly
						// 0.19. That beats 1024x768 at 0 plus 0.25, so 1366x768 is chosen.
						double farOff = (width-kDesiredWindowWidth+height-kDesiredWindowHeight)/1792.0;
						double aspectRatioFarOff = ((double)aspectRatio - windowedAspectRatio)/windowedAspectRatio;
						if(aspectRatioFarOff < 0)
							aspectRatioFarOff = -aspectRatioFarOff;
						if(aspectRatioFarOff + farOff < bestAspectRatioFarOff + bestFarOff)
						{
							bestDisplayMode = displayModes[index];
							bestAspectRatioFarOff = aspectRatioFarOff;
							bestFarOff = farOff;
						}
					}
				}
				if(bestDisplayMode == null)
					return false;
				
				mJFrame.dispose();
				initFrame();
				// Must come before readyFrame, because pack makes the frame displayable and
				// decoration can no longer change after that.
				mJFrame.setUndecorated(true);
				readyFrame();				
				gd.setFullScreenWindow(mJFrame);
				// Releases of keys held now would go to the disposed frame, so held keys are
				// cleared here.
				releaseHeldKeys();
				// Keeps the desktop bit depth and leaves the refresh rate to the device.
				mFullScreenDisplayMode = new DisplayMode(bestDisplayMode.getWidth(), bestDisplayMode.getHeight(), mWindowedDisplayMode.getBitDepth(), DisplayMode.REFRESH_RATE_UNKNOWN);
				gd.setDisplayMode(mFullScreenDisplayMode);
				mFullScreen = true;
				// paintComponent and the mouse handlers centre the logical image using this larger
				// size.
				mActualWindowWidth = bestDisplayMode.getWidth();
				mActualWindowHeight = bestDisplayMode.getHeight();
				return true;
			}
			catch(Exception exc)
			{
				setWindowedMode();
				return false;
			}
		}
	}
	
	/**
	 * Resets the on-screen size, restores the saved display mode where the device allows changes,
	 * leaves full screen and rebuilds a decorated frame at the usual position.
	 * mWindowedDisplayMode must already have been saved by toggleFullscreen.
	 */
	public static void setWindowedMode()
	{
		mActualWindowWidth = 1024;
		mActualWindowHeight = 768;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		if(gd.isDisplayChangeSupported())
			gd.setDisplayMode(mWindowedDisplayMode);
		gd.setFullScreenWindow(null);
		mJFrame.dispose();
		initFrame();
		mJFrame.setUndecorated(false);
		mJFrame.setLocation(128, 64);
		readyFrame();
		releaseHeldKeys();
		mFullScreen = false;
	}
	
	/**
	 * Returns 0 to upToValue-1. A bound of 0 is special-cased because Random.nextInt rejects a
	 * bound that is not positive.
	 */
	public static int randomInt(int upToValue)
	{
		if(upToValue == 0)
			return 0;
		return mRandom.nextInt(upToValue);
	}

	/**
	 * Inclusive on both ends: (2, 5) calls nextInt(4) and returns 2 to 5.
	 */
	public static int randomInt(int minValue, int upToValue)
	{
		if(minValue == upToValue)
			return minValue;
		return minValue + mRandom.nextInt(upToValue-minValue+1);
	}
	
	/**
	 * Random permutation of 0..length-1. Each step picks from the first length-index unused
	 * numbers and moves the last unused one into the taken slot. For length 3, picking 0 first
	 * leaves {2, 1} to choose from.
	 */
	public static int[] randomOrder(int length)
	{
		int[] ordering = new int[length];
		int[] numbersAvailable = new int[length];
		for(int index=0;index<ordering.length;index++)
			numbersAvailable[index] = index;
		for(int index=0;index<ordering.length;index++)
		{
			int randomIndex = randomInt(numbersAvailable.length-index);
			ordering[index] = numbersAvailable[randomIndex];
			numbersAvailable[randomIndex] = numbersAvailable[numbersAvailable.length-index-1];
		}
		return ordering;
	}
	
	/**
	 * One of the four unit steps, each with chance 1/4.
	 */
	public static Point randomDir()
	{
		switch(mRandom.nextInt(4))
		{
			case 0: return new Point(1,0);
			case 1: return new Point(0,1);
			case 2: return new Point(-1,0);
			case 3: return new Point(0,-1);
		}
		return null;
	}
	
	/**
	 * Rotates a step a quarter turn: (1,0) becomes (0,1).
	 */
	public static Point perpendicular(Point dir)
	{
		return new Point(-dir.y,dir.x);
	}
	
	/**
	 * Returns an index with chance proportional to its weight. Negative weights are skipped, and
	 * -1 comes back when no weight is positive. For {1, -1, 3} the total is 4; a draw of 2.5
	 * passes index 0 leaving 1.5, skips index 1 and lands on index 2.
	 */
	public static int randomWeighted(double[] weights)
	{
		double totalCommon = 0;
		for(int index=0;index<weights.length;index++)
		{
			if(weights[index] >= 0)
				totalCommon += weights[index];
		}
		if(totalCommon == 0)
			return -1;
		double choice = mRandom.nextDouble()*totalCommon;
		for(int index=0;index<weights.length;index++)
		{
			if(weights[index] < 0)
				continue;
			if(choice <= weights[index])
				return index;
			choice -= weights[index];
		}
		return -1;
	}
	
	/**
	 * Picks uniformly among the indexes tied for the largest weight, so {2, 5, 5} gives 1 or 2
	 * with equal chance. The maximum starts at 0, so when no weight is positive only entries equal
	 * to 0 count, and all-negative input gives -1.
	 */
	public static int pickBiggest(double[] weights)
	{
		double biggest = 0;
		for(int index=0;index<weights.length;index++)
		{
			if(weights[index] > biggest)
				biggest = weights[index];
		}
		int biggestCount = 0;
		for(int index=0;index<weights.length;index++)
		{
			if(weights[index] == biggest)
				biggestCount++;
		}
		if(biggestCount == 0)
			return -1;
		
		int choice = mRandom.nextInt(biggestCount);
		for(int index=0;index<weights.length;index++)
		{
			if(weights[index] == biggest)
			{
				if(choice == 0)
					return index;
				else
					choice--;
			}
		}
		return -1;
	}	
	/**
	 * Divides every entry, negatives too, by the sum of the non-negative ones, in place, so {1, 3}
	 * becomes {0.25, 0.75}. The caller needs a positive total; with zero the entries become NaN or
	 * infinite.
	 */
	public static void reduceWeightTotalToOne(double[] weights)
	{
		double totalWeight = 0;
		for(int index=0;index<weights.length;index++)
			if(weights[index] >= 0)
				totalWeight += weights[index];
		for(int index=0;index<weights.length;index++)
			weights[index] /= totalWeight;
	}

	/**
	 * Checks the classpath first. getResourceAsStream returns null for a missing resource, so
	 * close throws and the file system is tried next.
	 */
	public static boolean checkForFile(String filepath)
	{
		try
		{
			InputStream stream = Main.mMain.getClass().getResourceAsStream(filepath);
			stream.close();
			return true;
		}
		catch(Exception exc)
		{
			try
			{
				FileInputStream stream = new FileInputStream(filepath);
				stream.close();
				return true;
			}
			catch(Exception exc2)
			{
				return false;
			}
		}
	}
	
	/**
	 * Reads a classpath resource, or failing that a file, into an array sized by available() and
	 * filled by one read. A short read counts as failure, and null comes back when both sources
	 * fail.
	 */
	public static byte[] readFile(String filepath)
	{
		byte[] buffer = null;
		try
		{
			InputStream stream = Main.mMain.getClass().getResourceAsStream(filepath);
			buffer = new byte[stream.available()];
			int readReturn;
			if((readReturn = stream.read(buffer)) != buffer.length)
				buffer = null;
			stream.close();
		}
		catch(Exception exc)
		{
			buffer = null;
		}
		if(buffer == null)
		{
			try
			{
				FileInputStream stream = new FileInputStream(filepath);
				buffer = new byte[stream.available()];
				int readReturn;
				if((readReturn = stream.read(buffer)) != buffer.length)
					buffer = null;
				stream.close();
			}
			catch(Exception exc)
			{
				buffer = null;
			}
		}
		return buffer;
	}
	
	/**
	 * Resolves the path against the game object's class rather than Main, with no file-system
	 * fallback.
	 */
	public static byte[] readFromJar(String filepath)
	{
		byte[] buffer = null;
		try
		{
			InputStream stream = Q.mGame.getClass().getResourceAsStream(filepath);
			buffer = new byte[stream.available()];
			int readReturn;
			if((readReturn = stream.read(buffer)) != buffer.length)
				buffer = null;
			stream.close();
		}
		catch(Exception exc)
		{
			buffer = null;
		}
		return buffer;
	}
	
	
	/**
	 * The layout callbacks do nothing, and both reported sizes are the logical image size.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void layoutContainer(Container parent)
	{
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension(mWindowWidth, mWindowHeight);
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(mWindowWidth, mWindowHeight);
	}

	public void removeLayoutComponent(Component comp)
	{

	}
	
	/**
	 * Key and mouse handlers run on the event thread and lock this instance. updateInputState and
	 * releaseHeldKeys use the same lock, so a snapshot never sees half an update.
	 */
	public void	keyTyped(KeyEvent keyEvent)
	{
		synchronized(this)
		{
			mInputStateIncoming.mKeysTypedCharList.add(new Character(keyEvent.getKeyChar()));
		}
	}
	
	/**
	 * Key codes of 256 and up are dropped because the key arrays hold 256 entries.
	 */
	public void	keyReleased(KeyEvent keyEvent)
	{
		synchronized(this)
		{
			int keyCode = keyEvent.getKeyCode();
			if(keyCode < 256)
				mInputStateIncoming.mKeysDown[keyCode] = false;	
		}
	}
	
	/**
	 * Sets both the held state and the one-frame pressed flag, and records the code in order so
	 * every press between frames is seen.
	 */
	public void	keyPressed(KeyEvent keyEvent)
	{
		synchronized(this)
		{
			int keyCode = keyEvent.getKeyCode();
			if(keyCode < 256)
			{
				mInputStateIncoming.mKeysDown[keyCode] = true;	
				mInputStateIncoming.mKeysPressed[keyCode] = true;	
				mInputStateIncoming.mKeysPressedList.add(new Integer(keyCode));
			}
		}
	}

	/**
	 * Only a left-button click with a count of exactly 2 counts as a double click.
	 */
	public void mouseClicked(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			if(mouseEvent.getClickCount() == 2 && mouseEvent.getButton()==MouseEvent.BUTTON1)
			{
				mInputStateIncoming.mLmbDoubleClicked = true;
			}
		}
	}

	public void mouseEntered(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			// Removes the centring offset to give image coordinates; in a 1366x768 full screen a
			// mouse x of 171 becomes 0.
			mInputStateIncoming.mMousePosition.x = mouseEvent.getX()-(mActualWindowWidth-mWindowWidth)/2;
			mInputStateIncoming.mMousePosition.y = mouseEvent.getY()-(mActualWindowHeight-mWindowHeight)/2;
		}
	}

	public void mouseExited(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			mInputStateIncoming.mMousePosition.x = mouseEvent.getX()-(mActualWindowWidth-mWindowWidth)/2;
			mInputStateIncoming.mMousePosition.y = mouseEvent.getY()-(mActualWindowHeight-mWindowHeight)/2;
		}
	}

	/**
	 * Releasing a button does not clear the pressed flag, so a press and release within one frame
	 * still registers for that frame.
	 */
	public void mousePressed(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			if(mouseEvent.getButton()==MouseEvent.BUTTON1)
			{
				mInputStateIncoming.mLmbDown = true;	
				mInputStateIncoming.mLmbPressed = true;	
			}
			else if(mouseEvent.getButton()==MouseEvent.BUTTON3)
			{
				mInputStateIncoming.mRmbDown = true;	
				mInputStateIncoming.mRmbPressed = true;	
			}
		}
	}

	public void mouseReleased(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			if(mouseEvent.getButton()==MouseEvent.BUTTON1)
			{
				mInputStateIncoming.mLmbDown = false;	
			}
			else if(mouseEvent.getButton()==MouseEvent.BUTTON3)
			{
				mInputStateIncoming.mRmbDown = false;	
			}
		}	
	}

	public void mouseMoved(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			mInputStateIncoming.mMousePosition.x = mouseEvent.getX()-(mActualWindowWidth-mWindowWidth)/2;
			mInputStateIncoming.mMousePosition.y = mouseEvent.getY()-(mActualWindowHeight-mWindowHeight)/2;
		}
	}

	public void mouseDragged(MouseEvent mouseEvent)
	{
		synchronized(this)
		{
			mInputStateIncoming.mMousePosition.x = mouseEvent.getX()-(mActualWindowWidth-mWindowWidth)/2;
			mInputStateIncoming.mMousePosition.y = mouseEvent.getY()-(mActualWindowHeight-mWindowHeight)/2;
		}	
	}	
	
	/**
	 * Rotations add up between frames and are reset with each snapshot.
	 */
	public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent)
	{
		synchronized(this)
		{
			mInputStateIncoming.mMouseWheel += mouseWheelEvent.getWheelRotation();
		}
	}
	
	/**
	 * Because the frame's close operation does nothing, the window stays open here and only the
	 * game's exit flag is raised.
	 */
	public void windowClosing(WindowEvent e)
	{
		Q.mGame.mShouldAttemptExit = true;
	}
	
	public void windowClosed(WindowEvent e)
	{
	}
	
	public void windowActivated(WindowEvent e)
	{
	}
	
	public void windowDeactivated(WindowEvent e)
	{
		// Key releases that happen while the window is not active never arrive.
		releaseHeldKeys();
	}

	/**
	 * Forgets the keys held down, when the frame loses the keyboard or is rebuilt and its key
	 * releases go elsewhere: otherwise the Alt of an Alt+Enter stays held and a later Enter
	 * toggles full screen again.
	 */
	static void releaseHeldKeys()
	{
		// Only held states are cleared; pressed flags and queued lists stay as they are.
		synchronized(mMain)
		{
			for(int index=0;index<InputState.KEY_ARRAY_SIZE;index++)
				mInputStateIncoming.mKeysDown[index] = false;
		}
	}
	
	public void windowDeiconified(WindowEvent e)
	{
	}
	
	public void windowIconified(WindowEvent e)
	{
	}
	
	public void windowOpened(WindowEvent e)
	{
	}

	public void componentShown(ComponentEvent componentEvent)
	{
		
	}
	public void componentMoved(ComponentEvent componentEvent)
	{
	}
	public void componentHidden(ComponentEvent componentEvent)
	{
		
	}

	/**
	 * Fires when the content component gets a size, including after each frame rebuild. It
	 * replaces both images at the logical size, discarding their contents, and points Q.mGraphics
	 * at the new back image; that assignment is what graphicsReady waits for at startup.
	 */
	public void componentResized(ComponentEvent componentEvent)
	{
		synchronized(mJComponent)
		{
			mFrontBufferImage = new BufferedImage(mWindowWidth, mWindowHeight, BufferedImage.TYPE_INT_ARGB);
			mBackBufferImage = new BufferedImage(mWindowWidth, mWindowHeight, BufferedImage.TYPE_INT_ARGB);
			Q.mGraphics = (Graphics2D) mBackBufferImage.getGraphics();
		}
	}
		
	/**
	 * Called once per frame by the loop. The game's previous state object is recycled: held keys,
	 * buttons and mouse position are copied in from the incoming object, while pressed flags, key
	 * and typed lists and wheel are reset. The two objects then trade places, so the game reads
	 * everything gathered since the last frame and the listeners write into the reset object.
	 */
	public void updateInputState()
	{
		synchronized(this)
		{
			InputState inputState = Q.mInputState;
			System.arraycopy(mInputStateIncoming.mKeysDown,0,inputState.mKeysDown,0,256);
			for(int index=0;index<256;index++)
				inputState.mKeysPressed[index] = false;
			inputState.mKeysPressedList.clear();
			inputState.mKeysTypedCharList.clear();
			inputState.mLmbDown = mInputStateIncoming.mLmbDown;
			inputState.mLmbPressed = false;
			inputState.mLmbDoubleClicked = false;
			inputState.mRmbDown = mInputStateIncoming.mRmbDown;
			inputState.mRmbPressed = false;
			inputState.mMousePosition.x = mInputStateIncoming.mMousePosition.x;
			inputState.mMousePosition.y = mInputStateIncoming.mMousePosition.y;
			inputState.mMouseWheel = 0;
			Q.mInputState = mInputStateIncoming;
			mInputStateIncoming = inputState;
		}
	}
	
	/**
	 * Loads a 24-bit uncompressed BMP from the game's resources, falling back to readFile. Header
	 * fields come from fixed offsets: pixel data start at 10, width at 18 and height at 22.
	 */
	public static BufferedImage loadBMP(String path)
	{
		byte[] buffer = readFromJar(path);
		if(buffer == null)
		{
			buffer = readFile(path);
			if(buffer == null)
			{
				System.out.println("Failed to load BMP: "+path);
				return null;
			}
		}
		
		try
		{
			int offset = 0;
			if(buffer[0] == 'B' && buffer[1] =='M')
			{
				int dataOffset = intFromBuffer(buffer,10,4);
				int width = intFromBuffer(buffer,18,4);
				int height = intFromBuffer(buffer,22,4);
				// Each row of 3-byte pixels is padded to a multiple of 4 bytes, so width 5 uses 15
				// bytes plus 1 pad byte.
				int rowPad = (4-(width*3)%4)%4;
				BufferedImage retVal =  new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				int[] rgbArray = new int[width*height];
				int curVal,posX,posY;
				offset = dataOffset;
				// Rows are stored bottom row first, so filling starts at the last row.
				for(posY=height-1;posY>=0;--posY)
				{
					for(posX=0;posX<width;posX++)
					{
						int color = 0;
						// Bytes arrive blue, green, red; shifts of 0, 8 and 16 pack them as
						// 0x00RRGGBB.
						for(int rgbIndex=0;rgbIndex<3;rgbIndex++)
						{
							curVal = buffer[offset];
							if(curVal < 0)
								curVal += 256;
							curVal <<= rgbIndex*8;
							color += curVal;
							++offset;
						}
						//magenta stays fully transparent, everything else becomes opaque
						if(color != 0xff00ff)
							color -= 0x01000000;
						// For non-magenta pixels, subtracting 0x01000000 from 0x00RRGGBB wraps to
						// 0xFFRRGGBB, which is full alpha.
						rgbArray[posY*width+posX] = color;
					}
					offset += rowPad;
				}
				retVal.setRGB(0,0, width, height, rgbArray, 0, width);
				return retVal;
			}
			else
			{
				System.out.println("loadBMP error: "+path+" : file didn't start with BM");
				return null;
			}
		}
		catch(Exception exc)
		{
			System.out.println("loadImage error: "+path+" : "+exc);
      		return null;
		}
	}
	
	/**
	 * Little-endian unsigned read of up to 4 bytes: {0x36, 0, 0, 0} gives 54. Adding 256 undoes
	 * Java's signed bytes.
	 */
	public static int intFromBuffer(byte[] array, int offset, int length)
	{
		int retVal = 0;
		int curVal;
		for(int index=0;index<length;index++)
		{
			curVal = array[offset+index];
			if(curVal < 0)
				curVal += 256;
			curVal <<= index*8;
			retVal += curVal;
		}
		return retVal;
	}
	
	/**
	 * First index whose point equals the given one by value, or -1.
	 */
	public static int findPointInVector(Point point, Vector<Point> vector)
	{
		Point tempPoint;
		for(int index=0;index<vector.size();index++)
		{
			tempPoint = vector.get(index);
			if(tempPoint.equals(point))
				return index;
		}
		return -1;
	}
	
	/**
	 * Splits only at separators outside parentheses. Existing bars are escaped as "[bar]", each
	 * outermost group is replaced by a bar and its inside saved, and the string is split with
	 * splitString as a regular expression. The placeholders are then restored in order. Splitting
	 * a(b,c),d on "," gives a(b,c) and d. An unmatched "(" stops the protection, so the rest
	 * splits plainly.
	 */
	public static String[] parenthasesSplit(String fromString, String splitString)
	{
		Vector<String> replaceList = new Vector<String>();
		String string = fromString.replace("|","[bar]");
		while(true)
		{		
			int startParenIndex = string.indexOf("(");
			if(startParenIndex < 0)
				break;
			//find matching end parenthase
			int endParenIndex = findEndingParenthase(string, startParenIndex);
			if(endParenIndex < 0)
				break;
			replaceList.add(string.substring(startParenIndex+1,endParenIndex));
			string = string.substring(0,startParenIndex)+"|"+string.substring(endParenIndex+1);
		}
		String[] retVal = string.split(splitString);
		int replaceIndex = 0;
		for(int index=0;index<retVal.length; ++index)
		{
			string = retVal[index];
			while(true)
			{
				int barIndex = string.indexOf("|");
				if(barIndex < 0)
					break;
				string = string.substring(0,barIndex)+"("+replaceList.get(replaceIndex)+")"+string.substring(barIndex+1);
				++replaceIndex;
			}
			string = string.replace("[bar]","|");
			retVal[index] = string;
		}
		return retVal;
	}
	
	/**
	 * Walks the next "(" and ")" after the start, tracking depth until it returns to zero. For
	 * f(a(b)c) from index 1 the depth goes 2, 1, 0 and 7 is returned; -1 comes back when the
	 * closing parentheses run out.
	 */
	public static int findEndingParenthase(String string, int startParenIndex)
	{
		byte[] bytes = string.getBytes();
		int curIndex = startParenIndex+1;
		int numParens = 1;
		int nextEndParenIndex;
		int nextBeginParenIndex;
		while(true)
		{
			nextBeginParenIndex = string.indexOf("(",curIndex);
			nextEndParenIndex = string.indexOf(")",curIndex);
			if(nextBeginParenIndex != -1 && (nextEndParenIndex == -1 || nextBeginParenIndex < nextEndParenIndex))
			{
				numParens++;
				curIndex = nextBeginParenIndex + 1;
				continue;
			}
			else
			{
				if(nextEndParenIndex == -1)
					return -1; //error, no matching end parenthase
				numParens--;
				if(numParens == 0)
					return nextEndParenIndex;
				curIndex = nextEndParenIndex + 1;
			}
		}
	}
	
	/**
	 * Returns the inside of the first outermost group, so f(a(b)c) gives a(b)c. It returns null if
	 * there is no "(" or it is never closed.
	 */
	public static String getInParenthases(String string)
	{
		int startParenIndex = string.indexOf("(");
		if(startParenIndex < 0)
			return null;
		//find matching end parenthase
		int endParenIndex = findEndingParenthase(string, startParenIndex);
		if(endParenIndex < 0)
			return null;
		return string.substring(startParenIndex+1, endParenIndex);
	}
	
	/**
	 * Two names stay unchanged, words ending in man become men as in Swordsman to Swordsmen, and
	 * all others get an s.
	 */
	public static String pluralize(String string)
	{
		if(string.equals("Undead"))
			return string;
		if(string.equals("Greenkin"))
			return string;
		if(string.endsWith("man"))
			return string.substring(0,string.length()-3)+"men";
		return string+"s";
		
	}
	
	/**
	 * Joins with commas and a final "and": two names give "a and b", three give "a, b, and c", and
	 * an empty list gives an empty string.
	 */
	public static String commaListString(Vector<String> names)
	{
		String string = "";
		for(int index=0;index<names.size();++index)
		{
			if(index==names.size()-1 && names.size()>=3)
				string += ", and ";
			else if(index==names.size()-1 && names.size()>=2)
				string += " and ";
			else if(index >= 1)
				string += ", ";
			string += names.get(index);
		}
		return string;
	}

	/**
	 * Pixel copy into a new ARGB image, so changes to one never reach the other.
	 */
	public static BufferedImage copyImage(BufferedImage image)
	{
		BufferedImage retVal = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int[] rgbArray = new int[image.getWidth() * image.getHeight()];
		image.getRGB(0,0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		retVal.setRGB(0,0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		return retVal;
	}

	/**
	 * Like the three-argument form, it changes the caller's point and returns that same object.
	 */
	public static Point addDir(Point pos, int dir)
	{
		return addDir(pos, dir, 1);
	}

	// dir: 0 up, 1 left, 2 down, 3 right
	public static Point addDir(Point pos, int dir, int dist)
	{
		// Values other than 0 to 3 leave the point unchanged.
		switch(dir)
		{
		case 0:
			pos.y -= dist;
			break;
		case 1:
			pos.x -= dist;
			break;
		case 2:
			pos.y += dist;
			break;
		case 3:
			pos.x += dist;
			break;
		}
		return pos;
	}
	
	/**
	 * (1,0) gives π and (0,1) gives 3π/2, so the result is the atan2 angle plus π. Under
	 * angleToVector that points the opposite way. Results lie above π/2 and up to 5π/2, and (0,0)
	 * gives NaN.
	 */
	public static double vectorToAngle(double vecX, double vecY)
	{
		double angle = Math.atan(vecY/vecX);
		if(vecX < 0)
			angle += Math.PI;
		angle += Math.PI;
		if(angle < 0)
			angle += Math.PI*2;
		return angle;
	}
	
	/**
	 * Unit vector (cos, sin) for an angle in radians.
	 */
	public static double[] angleToVector(double angle)
	{
		double vectorY = Math.sin(angle);
		double vectorX = Math.cos(angle);
		return new double[]{vectorX,vectorY};
	}
	
	/**
	 * True when the shorter way from fromAngle to toAngle lowers the angle. From 1.0 to 0.5 is
	 * true. From 0.5 to 6.0 is also true, because going down through 0 is shorter. From 0.5 to 1.0
	 * is false.
	 */
	public static boolean clockwise(float fromAngle, float toAngle)
	{
		if(fromAngle > toAngle)
		{
			if(toAngle > fromAngle-Math.PI)
				return true;
			else
				return false;
		}
		else
		{
			if(fromAngle > toAngle-Math.PI)
				return false;
			else
				return true;
		}
	}
	
	/**
	 * Adds full turns until angle and toAngle are not below fromAngle, then tests for strictly
	 * between. From 5.5 to 0.5, an angle of 0.2 becomes 6.48 against 6.78 and is inside; the
	 * endpoints themselves are not.
	 */
	public static boolean angleBetween(float angle, float fromAngle, float toAngle)
	{
		while(angle < fromAngle)
			angle += Math.PI*2;
		while(toAngle < fromAngle)
			toAngle += Math.PI*2;
		if(fromAngle < angle && angle < toAngle)
			return true;
		else
			return false;
	}
	
	/**
	 * Change of base, so (8, 2) gives 3 up to rounding.
	 */
	public static double logBaseX(double input, double base)
	{
		return Math.log(input)/Math.log(base);
	}
	
	/**
	 * The weight rises from 0 to 1 over the first 500 ms of each second and falls back. Weight 1
	 * is color1, 0 is color2, and at 250 ms the two mix evenly. Each channel is scaled in place,
	 * then masked to drop bits carried in from below, and the result is opaque.
	 */
	public static Color pulseColor(Color color1, Color color2)
	{
		int color1RGB = color1.getRGB();
		int color2RGB = color2.getRGB();
		double pulseTime = System.currentTimeMillis()%1000;
		if (pulseTime > 500)
			pulseTime = 1000-pulseTime;
		pulseTime /= 500.0;
		int red = (int)((color1RGB&0xff0000)*pulseTime + (color2RGB&0xff0000)*(1.0-pulseTime))&0xff0000;
		int green = (int)((color1RGB&0xff00)*pulseTime + (color2RGB&0xff00)*(1.0-pulseTime))&0xff00;
		int blue = (int)((color1RGB&0xff)*pulseTime + (color2RGB&0xff)*(1.0-pulseTime))&0xff;
		return new Color(red+green+blue);
	}
	
	/**
	 * Switches every 250 ms.
	 */
	public static Color flashColor(Color color1, Color color2)
	{
		if(System.currentTimeMillis()%500<250)
			return color1;
		else
			return color2;
	}
	
	/**
	 * Shows each colour for one quarter of every second.
	 */
	public static Color flashColor(Color color1, Color color2, Color color3, Color color4)
	{
		if(System.currentTimeMillis()%1000<250)
			return color1;
		else if(System.currentTimeMillis()%1000<500)
			return color2;
		else if(System.currentTimeMillis()%1000<750)
			return color3;
		else
			return color4;
	}
	
	public static Color flashColor(int color1, int color2)
	{
		if(System.currentTimeMillis()%500<250)
			return new Color(color1);
		else
			return new Color(color2);
	}
	
	/**
	 * Scales each channel by 1.43, caps at 255 and gives half the capped-off amount to the other
	 * channels in proportion to their values. (200,100,0) scales to 255, 143, 0; half of 31 is 15,
	 * all of it goes to green, giving (255,158,0). Colours whose channels are all below 3 are
	 * raised instead: black to (3,3,3), otherwise each non-zero channel to 3.
	 */
	public static Color brightenColor(Color color)
	{
		int[] components = new int[3];
		components[0] = color.getRed();
		components[1] = color.getGreen();
		components[2] = color.getBlue();
		if(components[0] >= 3 || components[1] >= 3 || components[2] >= 3)
		{
			int extraBrightness = 0;
			for(int index=0;index<3;++index)
			{
				components[index] = (int)(components[index] * 1.43);
				if(components[index] > 255)
				{
					extraBrightness += components[index]-255;
					components[index] = 255;
				}					
			}
			//spread half of the clipped brightness over the components that aren't maxed
			extraBrightness = extraBrightness/2;
			while(extraBrightness > 0)
			{
				int totalNotMaxed = 0;
				int componentsNotMaxed = 0;
				for(int index=0;index<3;++index)
				{
					if(components[index] < 255)
					{
						componentsNotMaxed++;
						totalNotMaxed += components[index];
					}
				}
				// Stops once all three channels are capped.
				if(totalNotMaxed <= 0 && componentsNotMaxed <= 0)
					break;
				int brightnessTaken = 0;
				int componentNotMaxedIndex = 0;
				for(int index=0;index<3;++index)
				{
					if(components[index] < 255)
					{
						int increase = extraBrightness/componentsNotMaxed;
						if(totalNotMaxed > 0)
							increase = extraBrightness*components[index]/totalNotMaxed;
						// Small remainders can round to zero increases, so one unit is added to
						// keep extraBrightness shrinking.
						if(extraBrightness<3 && brightnessTaken+increase < extraBrightness)
							++increase;
						if(components[index] + increase > 255)
							increase = 255 - components[index];
						brightnessTaken += increase;
						components[index] += increase;
						++componentNotMaxedIndex;
					}
				}
				extraBrightness -= brightnessTaken;
			}
		}
		else if(components[0] <= 0 && components[1] <= 0 && components[2] <= 0)
		{
			for(int index=0;index<3;++index)
				components[index] = 3;
		}
		else
		{
			for(int index=0;index<3;++index)
			{
				if(components[index] > 0)
					components[index] = 3;
			}
		}
		return new Color(components[0],components[1],components[2]);
	}

	public static Color inverseColor(Color color)
	{
		return new Color(255-color.getRed(),255-color.getGreen(),255-color.getBlue());
	}

	public static int getColorMaxComponent(Color color)
	{
		int retValue = color.getRed();
		if(color.getGreen() > retValue)
			retValue = color.getGreen();
		if(color.getBlue() > retValue)
			retValue = color.getBlue();
		return retValue;
	}
	
	/**
	 * Counts the true entries.
	 */
	public static int numTrue(boolean[] boolArray)
	{
		int numTrue = 0;
		for(boolean bool : boolArray)
		{
			if(bool == true)
				++numTrue;
		}
		return numTrue;
	}
		
}
