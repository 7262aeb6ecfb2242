package apcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Each client connects to a Server, sends its name, then exchanges two-line frames: a name line,
 * then a message line.
 */
public abstract class Client extends Thread
{
  private String ip = "";
  private String name = "";
  private ArrayList<String> users = new ArrayList<>();
  private Socket socket;
  private BufferedReader input;
  private PrintWriter output;
  boolean connected = false;
  /** Stands for '\n' inside a message line, since readLine() ends a line at '\r' as well. */
  static final char NEWLINE = '\u001e';
  
  public Client(String name, String ip) {this(name, ip, 8765);}
  public Client(String name, String ip, int port)
  {
    try
    {
      // The name is lower-cased and stripped to letters and digits, so "Bob Smith!" joins as
      // "bobsmith".
      this.name = name.toLowerCase().replaceAll("[^a-z0-9]", "");
      this.ip = ip;
      this.socket = new Socket(ip, port);
      this.input = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
      this.output = new PrintWriter(this.socket.getOutputStream(),true);
      
      // This must be set before run(), which returns at once while it is false.
      this.connected = true;
      networkStatus("Opened connection to the server.", true);
      // run() is called directly rather than through start(), so the constructor blocks until the
      // connection ends.
      run();
    }
    catch (IOException e) {networkStatus("Could not connect to the server.", false);}
  }
  
  /** Received messaged form the server or anonymous. */
  public abstract void receive(String message);
  
  /** Received message from the other client. */
  public abstract void receive(String from, String message);
  
  /** Send thread status. */
  public abstract void networkStatus(String status, boolean success);
  
  public ArrayList<String> getUsers() {return this.users;}
  public String getUsername() {return this.name;}
  public String getIP() {return this.ip;}
  
  /** Send message to anonymous. */
  public void send(String message) {send(this.name, message);}
  
  /** Send message to a user. */
  public void send(String user, String message)
  {
    // If the connection failed, sending does nothing.
    if (!this.connected) return;
    
    this.output.println(user);
    // Newlines are sent as NEWLINE, and run() turns NEWLINE back into '\n'.
    this.output.println(message.replace('\n', NEWLINE));
    this.output.flush();
  }
  
  /** Messages received, blocking while connected. */
  @Override
  public void run()
  {
    if (!this.connected)
    {
      System.err.println("Could not connect to " + this.ip + ".");
      return;
    }
    try
    {
      /** Check if the name is available to join. */
      this.output.println(this.name);
      String confirm = this.input.readLine();
      // A missing or different reply means the server refused this name, so no frames are read.
      if (confirm == null || !confirm.equals(this.name))
      {
        networkStatus("Name is invalid or already in use.", false);
        this.connected = false;
        this.socket.close();
        return;
      }
      networkStatus("Connected to " + this.ip, true);
      
      while (true)
      {
        String from;
        String message;
        
        from = this.input.readLine();
        
        /** If null, ending the connection. */
        if (from == null)
        {
          networkStatus("Connection closed.", false);
          break;
        }
        else if (from.startsWith("+")) users.add(from.substring(1));
        else if (from.startsWith("-")) users.remove(from.substring(1));
        
        message = this.input.readLine();
        
        /* If null, ending the connection. */
        if (message == null)
        {
          networkStatus("", false);
          break;
        }
        message = message.replace(NEWLINE, '\n');
        
        /* Message is for anonymous. */
        if (from.equals(this.name)) {receive(message);}
        
        /* Message for the other user. */
        else {receive(from, message);}
      }
      this.connected = false;
      this.input.close();
      this.output.close();
      this.socket.close();
    }
    catch (IOException e)
    {
      // A read error ends the connection as end of stream does.
      networkStatus("Connection closed.", false);
      this.connected = false;
      try {this.socket.close();} catch (IOException x) {}
      return;
    }
  }
}
