/*
 * Declares IO with a private static Scanner and an empty static method.
 */
package apcs;

import java.util.Scanner;

public class IO
{
  private static Scanner keyboard;
  
  public static void foo ()
  {
    
  }
  
}
