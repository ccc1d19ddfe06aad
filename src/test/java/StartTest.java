import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Runs the start on the shipped data, headless, from the working folder the build fills
 * (target/test-work).
 */
public class StartTest
{
	@Test
	public void startOpensMainMenu()
	{
		// What Main.main sets up before Game.initialize, with an off-screen image for the window.
		Main.mMain = new Main();
		Q.mGame = new Game();
		Main.mRandom = new Random(1);
		Q.mGraphics = (Graphics2D) new BufferedImage(1024, 768, BufferedImage.TYPE_INT_ARGB).getGraphics();

		assertTrue(Q.mGame.initialize());
		assertTrue(Q.mCurrentWindow instanceof WindowMainMenu);

		Vector<String> buttons = new Vector<String>();
		UIElement resume = null;
		for (UIElement child : Q.mCurrentWindow.mChildren)
		{
			if (child.mElementType != UIElement.kElementButton || child.mSkipped)
				continue;
			buttons.add(child.firstTextChild().mColoredString.mString);
			if (child.mButtonID == WindowMainMenu.kButtonResume)
				resume = child;
		}
		assertEquals(Arrays.asList("Resume Game", "New Game", "Load Game", "High Scores", "Help and Instructions",
				"Toggle Fullscreen", "Exit"), buttons);
		// No saved game yet, so Resume is greyed out.
		assertTrue(resume.buttonDisabled());
	}

	@Test
	public void generalSpecWithoutDefaultModFailsWithParseError() throws Exception
	{
		List<String> lines = Files.readAllLines(Paths.get("GeneralSpec.txt")).stream()
				.filter(line -> !line.startsWith("mDefaultMod")).collect(Collectors.toList());
		Path spec = Files.createTempFile("GeneralSpec", ".txt");
		Files.write(spec, lines);

		// The parse error goes to System.out, with a stack trace of where it was raised on System.err.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
		boolean loaded;
		try
		{
			loaded = new GeneralSpec().loadSpec(spec.toString());
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			Files.delete(spec);
		}

		assertFalse(loaded);
		assertTrue(printed.toString(), printed.toString().contains("No default mod was specified in the general spec."));
	}
}
