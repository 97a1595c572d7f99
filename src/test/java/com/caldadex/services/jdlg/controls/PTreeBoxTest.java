/*
 * Drives a tree box by slash-separated node paths: nodes are added, given data, selected from the
 * script or in the JTree, dropped by clean and read back. A path given without the root, such as
 * news, ends up under root, and calls on paths that do not exist answer 11.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.Position;

import org.junit.jupiter.api.Test;

/** The tree box as a script drives it: nodes added by path, one picked by the user, read back. */
class PTreeBoxTest {

    @Test
    void theNodeTheUserPicksIsReadBack() throws Exception {
        onEdt(() -> {
            PTreeBox t = (PTreeBox) create(dialog(), "treebox", "tree");
            assertEquals(0, set(t, "add", "root/mail/inbox"));
            assertEquals(0, set(t, "add", "root/mail/sent"));
            assertEquals(0, set(t, "add", "news"));
            assertEquals(0, set(t, "nrule[root/news]", "7"));
            t.eloq2swing();
            // ndata of a folder lists its child names joined by a slash, here inbox and sent in
            // the order they were added.
            assertEquals("inbox/sent", getS(t, "ndata[root/mail]"));

            assertEquals(0, set(t, "activepath", "root/mail/sent"));
            assertEquals("root/mail/sent", getS(t, "activepath"));

            JTree tree = (JTree) ((JScrollPane) t.getPeer()).getViewport().getView();
            // getNextMatch finds the first row whose text starts with news, searching from row 0;
            // the path is then selected as a user would, and swing2eloq carries it over.
            tree.setSelectionPath(tree.getNextMatch("news", 0, Position.Bias.Forward));
            t.swing2eloq();
            assertEquals("root/news", getS(t, "activepath"));
            assertEquals("7", getS(t, "activenrule"));
            // Nodes the server adds beside it meanwhile leave the user's pick as it is.
            tree.setSelectionPath(tree.getNextMatch("inbox", 0, Position.Bias.Forward));
            // The pick of inbox was never passed on with swing2eloq, yet activepath reads it, and
            // adding draft does not move it.
            assertEquals(0, set(t, "add", "root/mail/draft"));
            assertEquals("root/mail/inbox", getS(t, "activepath"));
            assertEquals(1, getI(t, "activecount"));

            assertEquals(11, set(t, "del", "root/none"));
            assertEquals(11, set(t, "title[x]", "t"));
        });
    }

    @Test
    void cleanDropsTheNodesThatWereNotAddedAgain() throws Exception {
        onEdt(() -> {
            PTreeBox t = (PTreeBox) create(dialog(), "treebox", "tree");
            set(t, "add", "root/a/x");
            set(t, "add", "root/a/y");
            // A clean right after the adds leaves x unmarked, so nismarked answers 0.
            assertEquals(0, set(t, "clean", ""));
            assertEquals(0, getI(t, "nismarked[root/a/x]"));
            set(t, "add", "root/a/x");
            assertEquals(0, set(t, "clean", ""));
            // Only x was added again before the second clean, so y is gone and ndata of root/a
            // holds just x.
            assertEquals("x", getS(t, "ndata[root/a]"));
            get(t, "nisfolder[root/a/y]", 11);
        });
    }
}
