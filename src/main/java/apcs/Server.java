package apcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ClientThread is started per accepted socket; threadMap holds the threads whose name was
 * accepted, keyed by name.
 */
public abstract class Server extends Thread
{
  private ServerSocket server;
  private ArrayList<ClientThread> threads;
  private ConcurrentHashMap<String, ClientThread> threadMap;
  private int port;
  private boolean connected = false;
  
  public Server() {this(8765);}
  
  public Server(int port)
  {
    this.port = port;
    network("Attempting to start server on port " + this.port, false);
    try
    {
      // If binding fails, connected stays false and run() reports that and returns.
      this.server = new ServerSocket(port);
      this.threads = new ArrayList<ClientThread>();
      this.threadMap = new ConcurrentHashMap<String, ClientThread>();
      this.connected = true;
    }
    catch (IOException e) {e.printStackTrace();}
  }
  
  /** Received messaged from the server or anonymous. */
  public abstract void receive(String message);
  
  /** Received messaged from another client. */
  public abstract void receive(String from, String message);
  
  /** Server status. */
  public abstract void network(String status, boolean success);
  
  /** Accepts clients, blocking while running. */
  @Override
  public void run()
  {
    if (!this.connected)
    {
      network("Could not start the server.", false);
      return;
    }
    
    try
    {
      network("Starting server at " + InetAddress.getLocalHost().getHostAddress() +
                          ", port " + this.port, true);
      // The loop ends only when accept throws.
      while (true)
      {
        /** Wait for a client to connect. */
        Socket socket = this.server.accept();
        network("New connection from " + socket.getInetAddress().getHostAddress(), true);
        /** Immediately hand off client to a thread, which reads its name while accept goes on. */
        new Thread(() ->
        {
          ClientThread thread = new ClientThread(this, socket);
          synchronized (this.threads) {this.threads.add(thread);}
          thread.start();
        }).start();
      }
    }
    catch (IOException e) {network("Could not accept a new client.", false);}
  }
  
  /** Sends a message to every client. */
  public void send(String message) {for (ClientThread thread : this.threadMap.values()) thread.send(message);}
  
  /** Send a message to a client. */
  public void send(String from, String to, String message)
  {
    System.out.println(from + " -> " + to + " : " + message);
    ClientThread target = this.threadMap.get(to);
    // A message for a name not in threadMap is dropped.
    if (target != null) target.send(from, message);
  }
  
  class ClientThread extends Thread
  {
    /** Thread in the server class for constant communication with the client. */
    String name = ""; String ip = "";
    private Server server;
    private Socket socket;
    private BufferedReader input;
    private PrintWriter output;
    boolean connected = false;
    
    public ClientThread(Server server, Socket socket)
    {
      try
      {
        this.server = server;
        this.socket = socket;
        this.ip = socket.getInetAddress().getHostAddress();
        this.input = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
        this.output = new PrintWriter(this.socket.getOutputStream(), true);
        
        // The first line from the client is its requested name; a name already in threadMap leaves
        // connected false, so run() closes the connection at once. Names are read on their own
        // threads, so one join at a time is checked and announced.
        this.name = this.input.readLine();
        if (this.name != null) synchronized (server.threadMap)
        {
          if (server.threadMap.containsKey(this.name))
            server.network(this.ip + " cannot join as " + this.name, true);
          else
          {
            server.network(this.ip + " joining as " + this.name, true);
            // The name is answered before any frame can reach this client; then every client,
            // this one included, hears "+" frames for the names it did not know.
            this.output.println(this.name);
            this.connected = true;
            server.threadMap.put(this.name, this);
            for (ClientThread thread : server.threadMap.values())
            {
              thread.send("+" + this.name, this.name + " joined");
              if (thread != this) send("+" + thread.name, thread.name + " joined");
            }
          }
        }
      }
      catch (IOException e) {server.network("Could not connect to " + this.ip, true);}
    }
    
    @Override
    public void run()
    {
      if (!this.connected)
      {
        this.server.network("Could not start " + this.ip, true);
        try {this.socket.close();} catch (IOException e) {}
        return;
      }
      
      try
      {
        while (true)
        {
          /** Destination client. */
          String to = this.input.readLine();
          if (to == null)
          {
            this.server.network(this.ip + " disconnected", true);
            break;
          }
          
          /** Message from client. */
          String message = this.input.readLine();
          if (message == null)
          {
            this.server.network(this.ip + " disconnected", true);
            break;
          }
          message = message.replace(Client.NEWLINE, '\n');
          
          /** Pass message to destination client. */
          System.out.println("Message " + message + " for " + to);
          // A client addressing its own name, which Client.send(message) does, broadcasts the
          // message to every client.
          if (to.equals(this.name)) {server.send(message); server.receive(message);}
          else {server.send(this.name, to, message); server.receive(this.name, message);}
        }
      }
      catch (IOException e) {this.server.network("Connection to " + this.ip + " closed.", true);}
      
      // A client that leaves gets no more frames, and every client left hears a "-" frame.
      this.connected = false;
      server.threadMap.remove(this.name);
      for (ClientThread thread : server.threadMap.values()) thread.send("-" + this.name, this.name + " left");
      
      // Streams and socket are closed whether the loop ended on end of stream or on an error.
      try
      {
        this.input.close();
        this.output.close();
        this.socket.close();
      }
      catch (IOException e) {}
    }
    
    /**
     * With no recipient given, the frame names this client itself as the sender.
     */
    public void send(String message) {send(this.name, message);}
    public synchronized void send(String name, String message)
    {
      if (!this.connected) return;
      
      this.output.println(name);
      this.output.println(message.replace('\n', Client.NEWLINE));
      this.output.flush();
    }
  }
}
