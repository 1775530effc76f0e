package com.valrivik.dropbox;

import com.dropbox.client2.session.Session;

/**
 * Settings of the Dropbox link: the app reaches the whole Dropbox (its backups go to /com.wca.mst/).
 */
public class Constants {
    public static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
}
