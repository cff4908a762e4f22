// Stand-in for the Tencent iLive SDK's ILiveMemStatusLisenter: told when members of the joined room
// change their camera or audio (event ids 3 camera on, 4 camera off, 5 audio on, 6 audio off).
// This stand-in does not connect anywhere.
package com.tencent.ilivesdk;

public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
