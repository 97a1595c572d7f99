package com.caldadex.services.jdlg.nonvisuals;

import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.get;
import static com.caldadex.services.jdlg.nonvisuals.GetSet_PSystemApplicationTest.set;
import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.PSystemApplication;
import com.caldadex.services.tools.Logger;
import com.caldadex.services.tools.Tracer;
import com.caldadex.services.tools.pkg;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The REST attributes against an HTTP server on this machine. */
class GetSet_PSystemApplicationRestTest {

    HttpServer server;
    /**
     * A CopyOnWriteArrayList is used because the handlers add from the server's threads while the
     * test reads the list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // Only /api/persons/7 counts as a known record and gets 200; any other path gets 404
            // with success false.
            boolean known = ex.getRequestURI().getPath().equals("/api/persons/7");
            byte[] body = (known ? "{\"success\":true}" : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(known ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // The person table (perform.rest.tables.persons.person, the test's own): a GET gives person 7,
        // a PUT or POST the server's success and message.
        server.createContext("/tables/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // trim drops the trailing space that a request without a body would leave, so GETs are
            // recorded as method and path only.
            requests.add((ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body).trim());
            byte[] answer = (ex.getRequestMethod().equals("GET") ? "{\"success\":true,\"id\":7,\"name\":\"Ann\"}"
                    : "{\"success\":true,\"message\":\"" + ex.getRequestMethod() + " done\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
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

        // The record name person becomes the path segment persons under the base URI, followed by
        // the key 7.
        assertEquals(0, set(sys, "restdelete", "person#7"));
        assertEquals(List.of("DELETE /api/persons/7"), requests);

        assertEquals(11, set(sys, "restdelete", "person#8"));
        // The 404 for person 8 makes the delete answer 11 and shows up in restlasterror[0].
        assertTrue(get(sys, "restlasterror[0]", rc).getValueString().contains("404"));
    }

    @Test
    void aTableIsGotPutAndPostedAndItsStatusRead() throws Exception {
        pkg.setTracer(new Tracer(new Logger()), false); // as StartUp installs it: a POST writes each line to it
        PSystemApplication sys = ESystem.getNewObject();
        assertEquals(0, set(sys, "restbaseuri", "http://127.0.0.1:" + server.getAddress().getPort() + "/tables"));
        assertEquals(0, set(sys, "restbasedir", "filedir#" + dir));
        // The input file holds one record as tab-separated name:value pairs.
        Files.writeString(dir.resolve("in.txt"), "name:Bob\tid:7\n");

        assertEquals(0, set(sys, "restget", "person#7###get.txt"));
        // With id named as the key field, the PUT goes to /persons/7 and sends id as a number in
        // the JSON body; the POST below sends no id.
        assertEquals(0, set(sys, "restput", "person#id##in.txt#put.txt"));
        assertEquals(0, set(sys, "restpost", "person#in.txt#post.txt"));
        int[] rc = new int[1];
        // reststatus issues one more GET for person 7, the last request in the list, and answers
        // 0#.
        assertEquals("0#", get(sys, "reststatus[person#7]", rc).getValueString());

        assertEquals(List.of("GET /tables/persons/7", "PUT /tables/persons/7 {\"id\":7,\"name\":\"Bob\"}",
                "POST /tables/persons {\"name\":\"Bob\"}", "GET /tables/persons/7"), requests);
        // get.txt holds the answer's fields other than success, as tab-separated name:value pairs.
        assertEquals("id:7\tname:Ann", Files.readString(dir.resolve("get.txt")));
        // Each write answer is stored as one line: the request type, a time stamp, then the
        // server's success and message, ending in a line break.
        assertTrue(Files.readString(dir.resolve("put.txt")).matches("jdlg.requestType:PUT\tjdlg.datetime:[^\t]+\tsuccess:true\tmessage:PUT done\\R"));
        assertTrue(Files.readString(dir.resolve("post.txt")).matches("jdlg.requestType:POST\tjdlg.datetime:[^\t]+\tsuccess:true\tmessage:POST done\\R"));
    }

    @Test
    void aCgiAnswerIsKeptForItsUrl() throws Exception {
        PSystemApplication sys = ESystem.getNewObject();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/persons/7";
        int[] rc = new int[1];
        assertEquals(0, set(sys, "cgi", url));
        // The answer body of the cgi set is kept and read back with the same URL as index.
        assertEquals("{\"success\":true}", get(sys, "cgi[" + url + "]", rc).getValueString());
        assertEquals(11, set(sys, "cgi", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/none"));
        get(sys, "cgi[http://127.0.0.1/never-called]", rc);
        // A URL that was never set answers 11.
        assertEquals(11, rc[0]);
    }
}
