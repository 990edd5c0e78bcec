package com.selneria.jetaudio.networkBrowser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.RemoteAccount;
import unnamed.UrlUtils;

/** How server URLs are read into accounts and built back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathRulesTest {
    /** "scheme://domain;user:password@host[:port]/share/folder": the password may hold ';'. */
    @Test
    public void accountIsReadFromUrl() {
        RemoteAccount smb = new RemoteAccount("smb://work;bob:se;cret@srv/music/rock/", false);
        assertEquals("smb://", smb.getUrl());
        assertEquals("work", smb.getDomain());
        assertEquals("bob", smb.getUser());
        assertEquals("se;cret", smb.getPassword());
        assertEquals("srv", smb.getHost());
        assertEquals("music", smb.getRootFolder());
        assertEquals("/rock/", smb.getSubPath());
        RemoteAccount dav = new RemoteAccount("http://127.0.0.1:8080/dav/", true);
        assertEquals("127.0.0.1:8080", dav.getHost());
        assertEquals("/dav", dav.getRemotePath());
        assertEquals("", dav.getUser());
    }

    /** Credentials with the URL's own separators survive the way from the server dialog to a listing and back. */
    @Test
    public void credentialsSurviveThePath() {
        RemoteAccount saved = new RemoteAccount();
        saved.setFullPath("srv/music/");
        saved.setDomain("my work");
        saved.setUser("bob@home");
        saved.setPassword("p:a/s@s;1%");
        saved.encodeFields(false);
        String path = JNetworkUtils.buildPath(saved, true, false);
        RemoteAccount read = new RemoteAccount(UrlUtils.joinPath(path, "/a b.mp3"), false);
        read.decodeFields(true);
        assertEquals("my work", read.getDomain());
        assertEquals("bob@home", read.getUser());
        assertEquals("p:a/s@s;1%", read.getPassword());
        assertEquals("srv", read.getHost());
        assertEquals("/music/a b.mp3", read.getRemotePath());
    }
}
