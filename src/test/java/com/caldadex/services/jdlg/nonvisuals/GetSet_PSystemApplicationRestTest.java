package com.caldadex.services.jdlg.nonvisuals;

import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.get;
import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The REST attributes against an HTTP server on this machine. */
class GetSet_PSystemApplicationRestTest {

    HttpServer server;
    final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            boolean known = ex.getRequestURI().getPath().equals("/api/persons/7");
            byte[] body = (known ? "{\"success\":true}" : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(known ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void aDeleteReachesTheServiceAndAMissingRecordGivesEleven() throws Exception {
        PSystemApplication sys = ESystem.getNewObject();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        assertEquals(0, set(sys, "restbaseuri", base));
        int[] rc = new int[1];
        assertEquals(base, get(sys, "restcurrentarg[baseuri]", rc).getValueString());

        assertEquals(0, set(sys, "restdelete", "person#7"));
        assertEquals(List.of("DELETE /api/persons/7"), requests);

        assertEquals(11, set(sys, "restdelete", "person#8"));
        assertTrue(get(sys, "restlasterror[0]", rc).getValueString().contains("404"));
    }

    @Test
    void aCgiAnswerIsKeptForItsUrl() throws Exception {
        PSystemApplication sys = ESystem.getNewObject();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/persons/7";
        int[] rc = new int[1];
        assertEquals(0, set(sys, "cgi", url));
        assertEquals("{\"success\":true}", get(sys, "cgi[" + url + "]", rc).getValueString());
        assertEquals(11, set(sys, "cgi", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/none"));
        get(sys, "cgi[http://127.0.0.1/never-called]", rc);
        assertEquals(11, rc[0]);
    }
}
