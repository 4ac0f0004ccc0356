// Stand-in for the Egret engine (not rebuilt here): it logs and keeps what the game would receive.
package org.egret.egretframeworknative.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EgretGameEngine {

    /** "name:data" of each call, oldest first. */
    public final List<String> received = new ArrayList<>();

    public void callEgretInterface(String name, String data) {
        Log.i("EgretGameEngine", name + ": " + data);
        received.add(name + ":" + data);
    }
}
