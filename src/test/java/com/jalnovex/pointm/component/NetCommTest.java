package com.jalnovex.pointm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.StandInApp;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * udpComm, tcpServerComm, tcpComm and tcpClientComm called from the stand-in's page scripts, with peers on
 * 127.0.0.1. The page's function.tally appends each callback value and ';', function.keep also keeps the
 * client name that a server callback gives in userVariable.tcp.client.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCommTest {
    private ActivityController<MainActivity> controller;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        controller = StandInApp.start();
        root = controller.get().getMomlView().getRoot();
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    private String result() {
        return run("result.text");
    }

    /** Lets ms of real and looper time pass (callbacks are posted with a delay). */
    private static void pass(int ms) throws InterruptedException {
        // Runs ms / 10 rounds, so pass(300) is 30 rounds, pass(15) is 1 round and any value under
        // 10 does nothing.
        for (int i = 0; i < ms / 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of pass(10), about 10 s in total; the last check decides the result.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            pass(10);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the result, then checks that no further callback follows it. */
    private void assertResult(String expected) throws InterruptedException {
        // The return value is ignored on purpose: the assertEquals after 300 ms fails both on a
        // timeout and on an extra callback, for example "hello;x;" when "hello;" was expected.
        waitFor(() -> result().equals(expected));
        pass(300);
        assertEquals(expected, result());
    }

    private static int freePort() throws IOException {
        // The socket is closed before returning, so the port is free but not reserved for the code
        // that binds it next.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Socket connect(int port) throws Exception {
        // Up to 201 attempts 20 ms apart, about 4 s; the last ConnectException is rethrown. The
        // read timeout makes a missing reply fail after 10 s.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setSoTimeout(10000);
                return s;
            } catch (ConnectException e) {
                if (i == 200) throw e;
                Thread.sleep(20);
            }
        }
    }

    /** True once nothing listens on the port (a closed server socket stops listening shortly after). */
    private static boolean refused(int port) {
        try {
            // Any IOException, not only a refused connection, counts as nothing listening.
            new Socket("127.0.0.1", port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until end of stream, so it returns only after the other side closes;
        // the bytes are decoded as UTF-8.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toString("UTF-8");
    }

    private static ServerSocket peer(int port) throws IOException {
        // Listens on loopback only with a backlog of 5; port 0 picks a free port, while 27100 is
        // the fixed port that sendMsg and recvMsg use.
        ServerSocket peer = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        peer.setSoTimeout(10000);
        return peer;
    }

    @Test
    public void udpSendMsgSendsTheDatagramAndReportsTrueOrFalse() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            run("udpComm.sendMsg('127.0.0.1', '" + peer.getLocalPort() + "', 'hi', 'function.show')");
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            peer.receive(packet);
            assertEquals("hi", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
            // Only the prefix is checked, since function.show adds its own formatting after the
            // value.
            assertTrue(waitFor(() -> result().startsWith("true")));
        }
        // A port that is not a number makes the send report false.
        run("udpComm.sendMsg('127.0.0.1', 'x', 'hi', 'function.show')");
        assertTrue(waitFor(() -> result().startsWith("false")));
    }

    @Test
    public void udpRecvMsgHandsEachDatagramToTheCallbackUntilStop() throws Exception {
        int port;
        try (DatagramSocket s = new DatagramSocket()) {
            port = s.getLocalPort();
        }
        run("udpComm.recvMsg('" + port + "', 'function.tally')");
        try (DatagramSocket sender = new DatagramSocket()) {
            DatagramPacket hi = new DatagramPacket("hi".getBytes("UTF-8"), 2, InetAddress.getByName("127.0.0.1"), port);
            // Sent until the receiver is bound.
            for (int i = 0; i < 100 && !result().startsWith("hi;"); i++) {
                sender.send(hi);
                pass(100);
            }
        }
        assertTrue(result().startsWith("hi;"));
        run("udpComm.stop()");
        // Stopping closes the receiver, and the callback then gets one "error".
        assertTrue(waitFor(() -> result().endsWith("hi;error;")));
    }

    @Test
    public void tcpServerCommHandsTheLineToTheCallbackAndRepliesToThatClient() throws Exception {
        int port = freePort();
        run("tcpServerComm.start('" + port + "', 'function.keep')");
        try (Socket client = connect(port)) {
            client.getOutputStream().write("hello\n".getBytes("UTF-8"));
            assertResult("hello;");
            // Only the server holds the client's socket until the reply; stopping ends the server, not the reply.
            System.gc();
            run("tcpServerComm.stop()");
            // Waits until the stopped server no longer accepts connections.
            assertTrue(waitFor(() -> refused(port)));
            pass(200);
            // readAll returns only once the server closes the client's socket, so "bye" must be
            // its whole output.
            run("tcpServerComm.sendMsg(userVariable.tcp.client, 'bye')");
            assertEquals("bye", readAll(client.getInputStream()));
        }
        assertEquals("YES_SINGLE", run("tcpServerComm.isExist()"));
    }

    @Test
    public void destroyingTheActivityClosesItsTcpServer() throws Exception {
        int port = freePort();
        run("tcpServerComm.start('" + port + "', 'function.keep')");
        connect(port).close();
        // The full teardown sequence must close the listening socket.
        controller.pause().stop().destroy();
        assertTrue(waitFor(() -> refused(port)));
    }

    @Test
    public void tcpCommRepliesOnTheClientsSocketThenClosesIt() throws Exception {
        MainActivity activity = controller.get();
        // Registers TcpComm under the script name tcpComm, with the activity passed in, before the
        // page calls it.
        activity.getMomlView().registerObjectComponent(TcpComm.class.getName(), "tcpComm", "object", activity);
        int port = freePort();
        run("tcpComm.start('" + port + "', 'function.keep')");
        try (Socket client = connect(port)) {
            client.getOutputStream().write("hello\n".getBytes("UTF-8"));
            assertResult("hello;");
            run("tcpComm.sendMsg(userVariable.tcp.client, 'bye')");
            // End of stream after "bye" shows that tcpComm closes the client's socket once it has
            // replied.
            assertEquals("bye", readAll(client.getInputStream()));
        }
        assertEquals("YES", run("tcpComm.isExist()"));
        run("tcpComm.stop()");
        assertTrue(waitFor(() -> refused(port)));
    }

    @Test
    public void tcpClientSendMsgWritesToPort27100AndRepliesReachListeningViewsOnly() throws Exception {
        try (ServerSocket peer = peer(27100)) {
            // listen(1) registers this page for replies; after removeAllListen the same reply must
            // not reach it.
            run("tcpClientComm.listen(1)");
            run("tcpClientComm.sendMsg('127.0.0.1', 'hello', 'function.tally')");
            try (Socket s = peer.accept()) {
                assertEquals("hello", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                s.getOutputStream().write("hi".getBytes("UTF-8"));
                assertResult("hi;");
            }
            // The peer closed: one "fail".
            assertResult("hi;fail;");

            run("result.text = ''; tcpClientComm.removeAllListen()");
            run("tcpClientComm.sendMsg('127.0.0.1', 'again', 'function.tally')");
            try (Socket s = peer.accept()) {
                assertEquals("again", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                s.getOutputStream().write("hi".getBytes("UTF-8"));
                // Gives a reply that wrongly reaches the page time to arrive while the connection
                // is still open.
                pass(300);
            }
            assertResult("");
        }
    }

    @Test
    public void tcpClientSendMsg2WritesToTheGivenPortAndStopEndsTheConnection() throws Exception {
        try (ServerSocket peer = peer(0)) {
            // Clears any registered listeners first so that exactly one is active.
            run("tcpClientComm.removeAllListen(); tcpClientComm.listen(1)");
            run("tcpClientComm.sendMsg2('127.0.0.1', '" + peer.getLocalPort() + "', 'hello', 'function.tally')");
            try (Socket s = peer.accept()) {
                assertEquals("hello", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                s.getOutputStream().write("hi".getBytes("UTF-8"));
                assertResult("hi;");
                // stop closes the connection: the page gets one "fail" and the peer reads end of
                // stream (-1).
                run("tcpClientComm.stop()");
                assertResult("hi;fail;");
                assertEquals(-1, s.getInputStream().read());
                // Stopped again with the connection already gone: nothing to close.
                TcpClientSocket.getInstance().stop();
            }
            // More than one read's 1024 characters arrive whole, in pieces.
            run("result.text = ''");
            // LONG plus "END" is 1503 characters, which may reach function.tally in several
            // pieces, such as "x…x;x…END;"; removing the ';' separators rebuilds the sent text.
            run("tcpClientComm.sendMsg2('127.0.0.1', '" + peer.getLocalPort() + "', 'menu', 'function.tally')");
            try (Socket s = peer.accept()) {
                s.getOutputStream().write((LONG + "END").getBytes("UTF-8"));
                assertTrue(waitFor(() -> result().replace(";", "").equals(LONG + "END")));
            }
        }
    }

    /**
     * 1500 NUL characters, each replaced by 'x'.
     */
    private static final String LONG = new String(new char[1500]).replace('\0', 'x');

    @Test
    public void tcpClientRecvMsgConnectsToPort27100AndHandsWhatArrivesToTheCallback() throws Exception {
        try (ServerSocket peer = peer(27100)) {
            // recvMsg takes no port, so it connects to the peer on 27100.
            run("tcpClientComm.recvMsg('127.0.0.1', 'function.tally')");
            try (Socket s = peer.accept()) {
                s.getOutputStream().write("pushed".getBytes("UTF-8"));
                assertResult("pushed;");
            }
            // Closing the peer's side gives exactly one "fail".
            assertResult("pushed;fail;");
            // The server dropped the connection: the next recvMsg connects again; a long message arrives whole.
            run("result.text = ''; tcpClientComm.recvMsg('127.0.0.1', 'function.tally')");
            try (Socket s = peer.accept()) {
                s.getOutputStream().write((LONG + "END").getBytes("UTF-8"));
                assertTrue(waitFor(() -> result().replace(";", "").equals(LONG + "END")));
            }
        }
    }

    /** Sent to a host that does not resolve: the page hears "fail" and the sending thread ends quietly. */
    @Test
    public void tcpClientSendMsgToAnUnknownHostFails() throws Exception {
        // Uncaught exceptions may arrive from any thread, so the list must be safe to add to
        // concurrently.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records any exception that escapes any thread; the previous handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            controller.get().getMomlView().registerObjectComponent(S_TcpClientComm.class.getName(), "sTcpClientComm", "object", controller.get().getMomlView());
            // Names under .invalid are reserved and never resolve, so the connect must fail.
            run("sTcpClientComm.sendMsg('kiosk-printer.invalid', 'hello', 'function.tally')");
            assertResult("fail;");
            // An empty list prints as "[]", so this fails if any thread threw.
            assertEquals("[]", thrown.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void tcpClientReportsAFailedConnectOnce() throws Exception {
        run("tcpClientComm.removeAllListen(); tcpClientComm.listen(1)");
        // The free port is closed again before the send, so the connect is refused and exactly one
        // "fail" must follow.
        run("tcpClientComm.sendMsg2('127.0.0.1', '" + freePort() + "', 'hello', 'function.tally')");
        assertResult("fail;");
        // No peer on 27100.
        run("result.text = ''; tcpClientComm.recvMsg('127.0.0.1', 'function.tally')");
        assertResult("fail;");
    }
}
