package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The level being played and the levels open on the card screen, kept in a record store.
 */
public final class GameProgress {
    private static final String STORE = "progress";
    private static final int LEVELS = 35;
    public static short currentLevel = 1;
    public static short maxLevel = 1;

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Writes one record: maxLevel, then the stars and the best score of each level.
     */
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(maxLevel);
            for (int i = 0; i < LEVELS; i++) {
                out.writeShort(GameData.levelStars[i]);
                out.writeShort(GameData.levelBestScores[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the saved record, so that the next start finds none.
     */
    public static void delete() {
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back to the saved record, or to level 1 with only level 1 open when there is none.
     */
    public static void reset() {
        currentLevel = 1;
        maxLevel = 1;
        GameData.levelStars = null;
        GameData.levelBestScores = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                maxLevel = in.readShort();
                GameData.levelStars = new short[LEVELS];
                GameData.levelBestScores = new short[LEVELS];
                for (int i = 0; i < LEVELS; i++) {
                    GameData.levelStars[i] = in.readShort();
                    GameData.levelBestScores[i] = in.readShort();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
