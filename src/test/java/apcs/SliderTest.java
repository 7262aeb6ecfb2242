/*
 * Checks that a Slider window keeps its value, its slider, its text field and its title in step,
 * building and driving it on the event dispatch thread. Component 0 of the content pane is taken
 * as the slider and component 1 as the text field.
 */
package apcs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SliderTest
{
  private Slider window;
  private JSlider slider;
  private JTextField field;
  
  @BeforeEach
  void open() throws Exception
  {
    SwingUtilities.invokeAndWait(() ->
    {
      this.window = new Slider("Level", 10, 50);
      this.slider = (JSlider) this.window.getContentPane().getComponent(0);
      this.field = (JTextField) this.window.getContentPane().getComponent(1);
    });
  }
  
  @AfterEach
  void close() throws Exception {SwingUtilities.invokeAndWait(this.window::dispose);}
  
  @Test
  void startsAtItsMinimum()
  {
    // With a range of 10 to 50, the value starts at the low end.
    assertEquals(10, this.window.getValue());
  }
  
  @Test
  void sliderAndFieldFollowEachOther() throws Exception
  {
    SwingUtilities.invokeAndWait(() ->
    {
      this.field.setText("42");
      // Firing the field's action does what pressing Enter would, pushing the typed 42 to the
      // slider, the value and the title.
      this.field.postActionEvent();
      assertEquals(42, this.slider.getValue());
      assertEquals(42, this.window.getValue());
      assertEquals("Level - 42", this.window.getTitle());
      
      // Moving the slider must write the new value back into the field.
      this.slider.setValue(20);
      assertEquals("20", this.field.getText());
      
      this.window.setValue(30);
      assertEquals(30, this.window.getValue());
    });
  }
}
