/*
 * Runs the JSON timing screen against a BackendServer. The single-row button writes the server's
 * reply to jsonTest.txt in external storage and shows only the elapsed time as digits; that
 * reply's LATEST array holds one entry. The file is then deleted before the all-rows request.
 * Last, a LATEST.txt with two albums is written, and Get lists their names.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The JSON timing screen: the single-row and all-rows requests show the time taken and write the
 * reply; Get lists the album names of the stored file.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckForSingleRowTest {

    @Test
    public void theRequestsShowTheirTimeAndWriteTheReplyAndGetListsTheAlbums() throws Exception {
        BackendServer server = TestSupport.startServer();
        try {
            CheckForSingleRow screen = Robolectric.buildActivity(CheckForSingleRow.class).setup().get();
            TextView result = screen.findViewById(R.id.test_resunt);
            File reply = new File(Environment.getExternalStorageDirectory(), "jsonTest.txt");

            screen.findViewById(R.id.button_single_row).performClick();
            TestSupport.waitFor(reply::isFile);
            assertTrue(result.getText().toString().trim().matches("\\d+"));
            assertEquals(1, new JSONObject(new String(Files.readAllBytes(reply.toPath()))).getJSONArray("LATEST").length());

            // Without deleting it, the next waitFor would pass on the old file instead of waiting
            // for the all-rows reply.
            assertTrue(reply.delete());
            screen.findViewById(R.id.button_all).performClick();
            TestSupport.waitFor(reply::isFile);

            Files.write(new File(Environment.getExternalStorageDirectory(), "LATEST.txt").toPath(),
                    "{\"albums\":[{\"albumName\":\"River Songs\"},{\"albumName\":\"Temple Bells\"}]}".getBytes());
            screen.findViewById(R.id.button_get).performClick();
            // Each album name is put after " \n ", with a leading space before the first.
            assertEquals(" \n River Songs \n Temple Bells", result.getText().toString());
        } finally {
            server.stop();
        }
    }
}
