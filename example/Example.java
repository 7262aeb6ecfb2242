/*
 * Starts a chat server thread and two client threads on this machine, then waits for both clients
 * to report a connection. Ann then sends Bob a private message and Bob sends one to everyone, and
 * each side prints what it receives. The clients reach main only through the shared map and latch,
 * which networkStatus fills on the clients' own threads. With an image path as the first argument,
 * it also prints the top-left pixel and opens the photo and a slider window.
 */
import apcs.Client;
import apcs.Photo;
import apcs.Server;
import apcs.Slider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

/**
 * A chat server and two clients, Ann and Bob, on this machine; then, given an image file, a Photo
 * of it and a Slider. The port is the setting -Dport (8765 when not set).
 */
public class Example
{
  /**
   * Each client counts this down once when it connects, and main waits on it before reading the
   * map.
   */
  static final CountDownLatch joined = new CountDownLatch(2);
  static final Map<String, Client> clients = new ConcurrentHashMap<>();
  
  static class User extends Client
  {
    User(String name, int port) {super(name, "localhost", port);}
    public void receive(String message) {System.out.println(getUsername() + " got \"" + message + "\", users " + getUsers());}
    public void receive(String from, String message) {System.out.println(getUsername() + " got \"" + message + "\" from " + from + ", users " + getUsers());}
    public void networkStatus(String status, boolean success)
    {
      System.out.println(getUsername() + ": " + status);
      // The constructor blocks while connected, so the callback hands the client on.
      if (success && status.startsWith("Connected")) {clients.put(getUsername(), this); joined.countDown();}
    }
  }
  
  public static void main(String[] args) throws Exception
  {
    int port = Integer.getInteger("port", 8765);
    Server server = new Server(port)
    {
      public void receive(String message) {System.out.println("server got \"" + message + "\"");}
      public void receive(String from, String message) {System.out.println("server got \"" + message + "\" from " + from);}
      public void network(String status, boolean success) {System.out.println("server: " + status);}
    };
    server.setDaemon(true);
    server.start();
    for (String name : new String[] {"Ann", "Bob"})
    {
      // Each client gets its own thread, because its constructor does not return while it is
      // connected; daemon threads let the program end when main does.
      Thread thread = new Thread(() -> new User(name, port));
      thread.setDaemon(true);
      thread.start();
    }
    if (joined.await(5, TimeUnit.SECONDS))
    {
      // Keys are the usernames as the clients report them, in lower case, so the lookups use "ann"
      // and "bob" rather than the names given.
      clients.get("ann").send("bob", "Hello Bob");
      clients.get("bob").send("Hello everyone");
      // Gives the daemon threads a second to deliver and print the messages before main goes on
      // and may return.
      Thread.sleep(1000);
    }
    else System.out.println("The clients did not join.");
    
    if (args.length > 0)
    {
      Photo photo = new Photo(args[0]);
      System.out.println("exists: " + photo.exists());
      if (photo.exists())
        System.out.println("pixel (0, 0): red " + photo.getRed(0, 0) + ", green " + photo.getGreen(0, 0) + ", blue " + photo.getBlue(0, 0));
      photo.display();
      // The Swing windows keep the program running after main returns, and closing the slider ends
      // it.
      new Slider("Level", 0, 255).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
  }
}
