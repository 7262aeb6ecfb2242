package apcs;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Photo
{
  private JFrame photoFrame;
  private BufferedImage image;
  private String path;
  private int width;
  private int height;
  private int[][] pixel;
  
  public Photo(String path)
  {
    this.path = path;
    try
    {
      this.image = ImageIO.read(new File(path));
      if (this.image != null)
      {
        try
        {
          // Width and height of -1 grab the whole image, and true gives default ARGB ints.
          PixelGrabber g = new PixelGrabber(this.image, 0, 0, -1, -1, true);
          
          /** Grabbing pixels into int array, to assign into pixel[][]. */
          if (g.grabPixels())
          {
            int[] pixels = (int[]) g.getPixels();
            this.width = g.getWidth();
            this.height = g.getHeight();
            
            /** Create a 2D array to store the pixels from the int array.
              * Pixels stored in 1D array as row-major (goes along rows, then next row),
              * so transfer into the 2D array, indexed [x][y], one row at a time. */
            this.pixel = new int[this.width][this.height];
            int count = 0;
            for (int y=0; y<this.height; y++)
              for (int x=0; x<this.width; x++)
                this.pixel[x][y] = pixels[count++];
          }
        }
        catch (Exception ex) {this.pixel = null;}
      }
    }
    catch (Exception e) {System.err.println("Could not find file: " + path);}
  }
  
  /**
   * A blank image: every pixel starts at 0.
   */
  public Photo(int width, int height)
  {
    this.width = width;
    this.height = height;
    this.pixel = new int[width][height];
  }
  
  /** Returns a red value of the pixel, int x, int y. */
  public int getRed(int x, int y) {return ((getPixel(x, y)>>16)&0xff);}
  
  /** Returns a green value of the pixel, int x, int y. */
  public int getGreen(int x, int y) {return ((getPixel(x, y)>>8)&0xff);}
  
  /** Returns a blue value of the pixel, int x, int y. */
  public int getBlue(int x, int y) {return (getPixel(x, y)&0xff);}
  
  /**
   * Pixels are packed ARGB ints, indexed [x][y] with x < width and y < height.
   */
  public int getPixel(int x, int y)
  {
    if (this.pixel == null || x < 0 || x >= this.width || y < 0 || y >= this.height)
      System.err.println("No pixel at (" + x + ", " + y + ")");
    return this.pixel[x][y];
  }
  
  /** Returns true if the image loaded correctly. */
  public boolean exists()
  {
    if (this.image == null || this.pixel == null) return false;
    return true;
  }
  
  /** Show a frame displaying the image. */
  public void display()
  {
    if (this.image == null)
      System.err.println("Cannot display image: " + this.path);
    // The frame is built only once; later calls just show it again.
    if (this.photoFrame == null && this.image != null)
    {
      this.photoFrame = new JFrame(this.path);
      JLabel label = new JLabel(new ImageIcon(this.image));
      this.photoFrame.getContentPane().add(label, BorderLayout.CENTER);
      this.photoFrame.pack();
    }
    if (this.photoFrame != null)
      this.photoFrame.setVisible(true);
  }
}
