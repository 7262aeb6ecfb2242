/*
 * Checks Photo against a tiny PNG written into a temporary directory. It covers colour channels
 * read at (x, y), a missing file reported as not existing, and display opening a visible frame
 * titled with the path that shows the image at full size.
 */
package apcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotoTest
{
  @TempDir Path dir;
  
  /** Writes a 3 by 2 PNG: (2, 0) is red-ish and (0, 1) blue-ish, the rest black. */
  private String png() throws Exception
  {
    BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    // Red 0x10, green 0x20, blue 0x30, which the first test reads back one channel at a time.
    image.setRGB(2, 0, 0x102030);
    image.setRGB(0, 1, 0x405060);
    File file = this.dir.resolve("small.png").toFile();
    ImageIO.write(image, "png", file);
    return file.getPath();
  }
  
  @Test
  void loadsPixelsIndexedByXThenY() throws Exception
  {
    Photo photo = new Photo(png());
    assertTrue(photo.exists());
    assertEquals(0x10, photo.getRed(2, 0));
    assertEquals(0x20, photo.getGreen(2, 0));
    assertEquals(0x30, photo.getBlue(2, 0));
    // The packed pixel carries a full alpha byte, 0xff, above the 0x405060 that was written.
    assertEquals(0xff405060, photo.getPixel(0, 1));
  }
  
  @Test
  void missingFileDoesNotExist()
  {
    assertFalse(new Photo(this.dir.resolve("none.png").toString()).exists());
  }
  
  @Test
  void displayShowsTheImageInAFrameTitledWithThePath() throws Exception
  {
    String path = png();
    Photo photo = new Photo(path);
    // display runs on the event dispatch thread and has finished by the time the frame is looked
    // up.
    SwingUtilities.invokeAndWait(photo::display);
    JFrame frame = null;
    // The frame is found by its title, which must equal the path given to Photo.
    for (Frame f : Frame.getFrames()) if (f.getTitle().equals(path)) frame = (JFrame) f;
    // The frame is disposed even when a check fails, so no window outlives the test.
    try
    {
      assertTrue(frame.isVisible());
      // The image is expected as the icon of a label that is the first component in the content
      // pane.
      ImageIcon icon = (ImageIcon) ((JLabel) frame.getContentPane().getComponent(0)).getIcon();
      assertEquals(3, icon.getIconWidth());
      assertEquals(2, icon.getIconHeight());
    }
    finally {SwingUtilities.invokeAndWait(frame::dispose);}
  }
}
