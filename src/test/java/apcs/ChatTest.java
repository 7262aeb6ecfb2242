/*
 * Tests the chat Server and Client end to end over real sockets: before each test a server starts
 * on a free local port and Ann and Bob join it. Callbacks on the server and client threads push
 * text events into one queue. await pulls from that queue until the expected event turns up, and
 * keeps the unmatched events in seen so checks can come in any order. Clients come from the map
 * that their own status callback fills, and plain sockets act as extra users when a test needs to
 * drive the join protocol line by line.
 */
package apcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A server on a free port of this machine, with Ann and Bob joined as clients. */
class ChatTest
{
  /**
   * Server and client threads write to it and the test thread reads it; the blocking queue lets
   * await wait with a deadline.
   */
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  /**
   * Only the test thread touches this list, and each matched event is removed, so an event
   * expected twice must arrive twice.
   */
  private final List<String> seen = new ArrayList<>();
  private final Map<String, Client> clients = new ConcurrentHashMap<>();
  private Server server;
  private int port;
  
  class ChatServer extends Server
  {
    ChatServer(int port) {super(port);}
    public void receive(String message) {events.add("server got " + message);}
    public void receive(String from, String message) {events.add("server got " + message + " from " + from);}
    public void network(String status, boolean success) {}
  }
  
  class ChatClient extends Client
  {
    ChatClient(String name) {super(name, "localhost", port);}
    public void receive(String message) {events.add(getUsername() + " got " + message);}
    public void receive(String from, String message) {events.add(getUsername() + " got " + message + " from " + from);}
    public void networkStatus(String status, boolean success)
    {
      // The constructor blocks while connected, so the test takes the client from here.
      if (success && status.startsWith("Connected")) clients.put(getUsername(), this);
      events.add(getUsername() + " status " + status + " " + success);
    }
  }
  
  @BeforeEach
  void joinAnnAndBob() throws Exception
  {
    // Binding port 0 makes the system pick an unused port, and the socket is closed at once so the
    // server can bind the same number.
    try (ServerSocket free = new ServerSocket(0)) {this.port = free.getLocalPort();}
    this.server = new ChatServer(this.port);
    this.server.setDaemon(true);
    this.server.start();
    join("Ann");
    join("Bob");
    // Both clients are in the map the tests read from only once both connections have been
    // reported.
    await("ann status Connected to localhost true");
    await("bob status Connected to localhost true");
  }
  
  private void join(String name)
  {
    Thread thread = new Thread(() -> new ChatClient(name));
    thread.setDaemon(true);
    thread.start();
  }
  
  /** Waits up to five seconds for an event, keeping the others for later checks. */
  private void await(String event) throws InterruptedException
  {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
    while (!this.seen.remove(event))
    {
      // Waits only for the time left; past the deadline the wait is zero or negative, so poll
      // returns null at once and the next line fails.
      String next = this.events.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
      assertNotNull(next, "no \"" + event + "\" in " + this.seen);
      this.seen.add(next);
    }
  }
  
  /** Joins by the two-line protocol on a plain socket, returning the server's reply. */
  private String joinAs(Socket socket, String name) throws Exception
  {
    // Without a read timeout, a server that never answers would hang the test instead of failing
    // it.
    socket.setSoTimeout(5000);
    new PrintWriter(socket.getOutputStream(), true).println(name);
    return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
  }
  
  @Test
  void clientsAndServerHearMessagesAndATakenNameIsRefused() throws Exception
  {
    this.clients.get("ann").send("bob", "hi");
    await("bob got hi from ann");
    await("server got hi from ann");
    this.clients.get("bob").send("all here?");
    await("ann got all here?");
    await("bob got all here?");
    await("server got all here?");
    // The event reports this client as bob, a name already joined, and the join fails with success
    // false.
    join("Bob!");
    await("bob status Name is invalid or already in use. false");
  }
  
  @Test
  void usersFollowJoinsAndLeaves() throws Exception
  {
    for (String name : new String[] {"ann", "bob"})
    {
      // These join notices arrived during setup and are waiting in seen; each comes as a message
      // naming the user, sent from that name with a plus sign in front.
      await(name + " got ann joined from +ann");
      await(name + " got bob joined from +bob");
      // The users are compared as sets, so the order getUsers returns does not matter.
      assertEquals(Set.of("ann", "bob"), new HashSet<>(this.clients.get(name).getUsers()));
    }
    Client ann = this.clients.get("ann");
    // A connection that never sends its name holds up no one else's join.
    try (Socket silent = new Socket("localhost", this.port); Socket carl = new Socket("localhost", this.port))
    {
      // The server answers a join with the accepted name, here the same lower-case name that was
      // sent.
      assertEquals("carl", joinAs(carl, "carl"));
      await("ann got carl joined from +carl");
      assertTrue(ann.getUsers().contains("carl"));
    }
    // Closing carl's socket at the end of the try block makes the server announce the leave, sent
    // from the name with a minus sign in front.
    await("ann got carl left from -carl");
    assertFalse(ann.getUsers().contains("carl"));
    // Once carl has left the name is free again, so a second join under it is accepted.
    try (Socket again = new Socket("localhost", this.port)) {assertEquals("carl", joinAs(again, "carl"));}
  }
  
  @Test
  void newlinesStayInsideTheirFrame() throws Exception
  {
    Client bob = this.clients.get("bob");
    // The embedded newline must reach receivers as part of one message, not split it into two.
    bob.send("all here?\nsecond line");
    await("ann got all here?\nsecond line");
    await("server got all here?\nsecond line");
    // A following message that arrives whole shows the earlier frame left nothing behind in the
    // stream.
    bob.send("next");
    await("ann got next");
    // The server's own broadcast follows the same framing.
    this.server.send("line one\nline two");
    await("ann got line one\nline two");
  }
}
