/*
 * Keeps per-player score, time and count integers in four parallel lists, loads them from a
 * SharedPreferences file at construction, and writes them back only in save. Player names are
 * stored as one semicolon-terminated string. Each player's three values are stored under keys
 * built from the name. Setters change memory only, and clearAll deletes the stored entries but
 * leaves the in-memory lists unchanged.
 */
package com.tortatec.game;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PlayerStore {
    private SharedPreferences prefs;
    /**
     * Parallel lists: index n in names, scores, times and counts always describes the same player,
     * because names are only ever added together with one entry in each list.
     */
    private ArrayList names;
    private ArrayList scores;
    private ArrayList times;
    private ArrayList counts;

    public PlayerStore(
            String prefsName,
            Context context
    )
    {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        names = new ArrayList();
        scores = new ArrayList();
        times = new ArrayList();
        counts = new ArrayList();
        String recordedPlayerNames = prefs.getString("RecordedPlayerNames", "");
        // Splitting "a;b;" gives a and b; empty pieces from a missing key or a doubled separator
        // are skipped.
        for (String playerName : recordedPlayerNames.split(";")) {
            if (playerName.isEmpty()) continue;
            names.add(playerName);
        }
        for (Object nameObject : names) {
            // Three key shapes per player: _name holds the score, _name_ the time and #_name_ the
            // count; a missing key reads as 0.
            scores.add(prefs.getInt(String.format("_%s", nameObject), 0));
            times.add(prefs.getInt(String.format("_%s_", nameObject), 0));
            counts.add(prefs.getInt(String.format("#_%s_", nameObject), 0));
        }
    }

    public int getTimes(int playerIndex) {
        return (int) times.get(playerIndex);
    }

    public void setTimes(int times0, int index) {
        times.set(index, times0);
    }

    public int getPlayerCount() {
        return names.size();
    }

    public int getOrAddPlayer(
            String name
    )
    {
        // Returns the index of a known name; otherwise appends the name with zeros in all four
        // lists and returns the new last index.
        int playerIndex = names.indexOf(name);
        if (playerIndex != -1) {
            return playerIndex;
        }
        names.add(name);
        scores.add(0);
        times.add(0);
        counts.add(0);
        return names.size() - 1;
    }

    public int indexOfPlayer(String playerName) {
        return names.indexOf(playerName);
    }

    public String getPlayerName(int playerIndex) {
        return ((String) names.get(playerIndex));
    }

    public int getCounts(int index) {
        return (int) counts.get(index);
    }

    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RecordedPlayerNames", "");
        for (int n = 0; n < names.size(); ++n) {
            if (names.get(n) != "") {
                editor.remove(String.format("_%s", names.get(n)));
                editor.remove(String.format("_%s_", names.get(n)));
                editor.remove(String.format("#_%s_", names.get(n)));
            }
        }
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public void save() {
        String recordedPlayerNames = "";
        for (Object name : names) {
            if (name == "") continue;
            recordedPlayerNames += ((String) name) + ";";
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Names and values go into one editor, so a single commit stores them together.
        editor.putString("RecordedPlayerNames", recordedPlayerNames);
        for (int n = 0; n < names.size(); ++n) {
            if (names.get(n) != "") {
                editor.putInt(String.format("_%s", names.get(n)), (int) scores.get(n));
                editor.putInt(String.format("_%s_", names.get(n)), (int) times.get(n));
                editor.putInt(String.format("#_%s_", names.get(n)), (int) counts.get(n));
            }
        }
        editor.commit();
    }

    public void setScores(int score, int index) {
        scores.set(index, score);
    }

    public int getScores(int index) {
        return (int) scores.get(index);
    }

    public void setCounts(int count, int index) {
        counts.set(index, count);
    }
}
