/*
 * Opens a window with a slider above a text field, keeping both controls and the title in step
 * with one stored value. Moving the slider or pressing Enter in the field updates the value and
 * the other control. Each listener checks against the stored value, so a change it causes is not
 * handled twice.
 */
package apcs;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Slider extends JFrame
{
  private JSlider slider;
  private JTextField field;
  private int value;
  
  public Slider() {this("", 0, 100);}
  public Slider(String name) {this(name, 0, 100);}
  public Slider(int max) {this("", 0, max);}
  public Slider(int min, int max) {this("", min, max);}
  
  public Slider(String name, int min, int max)
  {
    super(name + " - " + min);
    setLayout(new GridLayout(2, 1));
    setSize(250, 102);
    
    this.slider = new JSlider(min, max);
    this.slider.setValue(min);
    this.value = min;
    add(this.slider);
    
    this.field = new JTextField(name);
    this.field.setText(""+min);
    this.field.setHorizontalAlignment(JTextField.CENTER);
    this.field.addActionListener(new ActionListener() 
    {public void actionPerformed(ActionEvent e)
      {
        // Text that is not a whole number makes parseInt throw, so the value stays as it was.
        int v = Integer.parseInt(field.getText());
        if (Slider.this.value != v)
        {
          Slider.this.value = v;
          setTitle(name + " - " + Slider.this.value);
          // The slider clamps to its range and calls back: typing 150 on a 0 to 100 slider ends
          // with the value and the field at 100.
          Slider.this.slider.setValue(Slider.this.value);
        }
      }
    });
    add(this.field);
    
    this.slider.addChangeListener(new ChangeListener() 
    {public void stateChanged(ChangeEvent e)
      {
        int v = ((JSlider) e.getSource()).getValue();
        if (Slider.this.value != v)
        {
          Slider.this.value = v;
          setTitle(name + " - " + Slider.this.value);
          Slider.this.field.setText(Slider.this.value+"");
        }
      }
    });
    
    setVisible(true);
  }
  
  public int getValue() {return this.value;}
  
  public void setValue(int v)
  {
    // Storing the value first makes the change listener see no difference and skip.
    this.value = v;
    this.slider.setValue(v);
    this.field.setText(v+"");
    setTitle(v+"");
  }
}
