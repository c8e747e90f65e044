/*
 * Keeps the player name, the unlock bits and five challenge levels in static fields and mirrors
 * them to one record store, plus a second store for a tournament in progress. Each save deletes
 * the whole store and adds every record again, so the records are recreated from ID 1 in the order
 * load reads them. load runs before the getters are of use, since the name is null until then;
 * with no store yet it writes the defaults instead. Errors are printed and swallowed, leaving the
 * fields as they were.
 */
package com.nordedex.bowling;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Save layout in BB_RecordStore: record 1 holds the name, record 2 the unlock bits, records 3 to 7
 * the five challenge levels, all as text.
 */
public final class SaveData {
	/**
	 * Null until load, resetData or setName assigns it; save reads its bytes, so it must be set
	 * once a store exists.
	 */
	private static String playerName = null;
	/**
	 * Bit n set means flag n is unlocked; the default 3 sets bits 0 and 1.
	 */
	private static int unlockBits = 0;
	private static int[] challengeLevels = new int[5];

	public static void save() {
		// An existing store is dropped so the records below come back as IDs 1 to 7; with no
		// store, the defaults are set first so the name is not null.
		if (SaveData.storeExists() == true) {
			try {
				RecordStore.deleteRecordStore("BB_RecordStore");
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			// resetData finds no store here, so it does not call save back and the two do not
			// loop.
			SaveData.resetData();
		}
		RecordStore hScoreRS = null;
		try {
			hScoreRS = RecordStore.openRecordStore("BB_RecordStore", true);
			// Record 1 is the name's bytes in the platform's default encoding, which load decodes
			// with the same default.
			hScoreRS.addRecord(SaveData.playerName.getBytes(), 0, SaveData.playerName.getBytes().length);
			// Numbers are stored as decimal text, e.g. 7 becomes the one-byte text "7".
			hScoreRS.addRecord(Integer.toString(unlockBits).getBytes(), 0, Integer.toString(unlockBits).getBytes().length);
			for (int index = 0; index < SaveData.challengeLevels.length; ++index) {
				hScoreRS.addRecord(Integer.toString(SaveData.challengeLevels[index]).getBytes(), 0, Integer.toString(SaveData.challengeLevels[index]).getBytes().length);
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			SaveData.close(hScoreRS);
		}
	}

	public static void load() {
		// Records are read by fixed ID: 1 the name, 2 the bits, 3 to 7 the levels, matching save's
		// add order.
		if (SaveData.storeExists() == true) {
			RecordStore hScoreRS = null;
			try {
				hScoreRS = RecordStore.openRecordStore("BB_RecordStore", true);
				SaveData.playerName = new String(hScoreRS.getRecord(1));
				SaveData.unlockBits = Integer.parseInt(new String(hScoreRS.getRecord(2)));
				for (int index = 0; index < SaveData.challengeLevels.length; ++index) {
					SaveData.challengeLevels[index] = Integer.parseInt(new String(hScoreRS.getRecord(index + 3)));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} finally {
				SaveData.close(hScoreRS);
			}
		} else {
			// With no store, save sets the defaults through resetData and then writes them.
			SaveData.save();
		}
	}

	private static boolean storeExists() {
		// listRecordStores returns null when the suite owns no stores, which counts as absent.
		String[] recordList = RecordStore.listRecordStores();

		if (recordList == null) {
			return false;
		}

		for (int index = 0; index < recordList.length; ++index) {
			if (recordList[index].equals("BB_RecordStore")) {
				return true;
			}
		}

		return false;
	}

	public static void resetData() {
		SaveData.playerName = "NAME";
		SaveData.unlockBits = 3;
		for (int index = 0; index < SaveData.challengeLevels.length; ++index) {
			SaveData.challengeLevels[index] = 0;
		}
		// A reset also drops any saved tournament.
		SaveData.deleteTournament();
		// The defaults are written over an existing store, so a following load() reads them back.
		if (SaveData.storeExists()) SaveData.save();
	}

	public static boolean isFlagSet(int flag) {
		// Example: flag 2 tests mask 4; with bits 3 (binary 11) the AND is 0, so the result is
		// false.
		if (((1 << flag) & unlockBits) == (1 << flag)) {
			return true;
		} else {
			return false;
		}
	}

	public static void unlockFlag(int flag) {
		// Only 2, 3 and 4 map to their own bit; any other value, 0 and 1 included, sets bit 0, and
		// every call saves even when the bit was already set.
		int flagBit = 0;
		if (flag == 2) {
			flagBit = 2;
		} else if (flag == 3) {
			flagBit = 3;
		} else if (flag == 4) {
			flagBit = 4;
		}
		SaveData.unlockBits = SaveData.unlockBits | (1 << flagBit);
		SaveData.save();
	}

	public static void setName(String name) {
		SaveData.playerName = name;
		SaveData.save();
	}

	public static String getName() {
		return SaveData.playerName;
	}

	public static int getChallengeLevel(int challenge) {
		// challenge must be 0 to 4, or the array access throws ArrayIndexOutOfBoundsException.
		return SaveData.challengeLevels[challenge];
	}

	public static void setChallengeLevel(int challenge, int level) {
		// Levels are capped at 4, and only an improvement is stored and saved.
		if (level > 4) {
			level = 4;
		}
		// E.g. stored 2 and level 6: capped to 4, and 2 < 4, so 4 is saved; a later 3 is then
		// ignored.
		if (SaveData.challengeLevels[challenge] < level) {
			SaveData.challengeLevels[challenge] = level;
			SaveData.save();
		}
	}

	public static boolean tournamentExists() {
		// Same listing scan as storeExists, for the tournament store.
		String[] recordList = RecordStore.listRecordStores();
		if (recordList == null) {
			return false;
		}
		for (int index = 0; index < recordList.length; ++index) {
			if (recordList[index].equals("BB_TournamentRecordStore")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tournament layout: name, cup, babe, ball, pin, alley, and the AI's babe, ball and pin in
	 * records 1 to 9; the old store is deleted first so the IDs restart at 1.
	 */
	public static void saveTournament(TournamentRecord info) {
		SaveData.deleteTournament();
		RecordStore tournamentRS = null;
		try {
			tournamentRS = RecordStore.openRecordStore("BB_TournamentRecordStore", true);
			tournamentRS.addRecord(info.playerName.getBytes(), 0, info.playerName.getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.difficulty).getBytes(), 0, Integer.toString(info.difficulty).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.babeIndex).getBytes(), 0, Integer.toString(info.babeIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.ballIndex).getBytes(), 0, Integer.toString(info.ballIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.pinIndex).getBytes(), 0, Integer.toString(info.pinIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.alleyIndex).getBytes(), 0, Integer.toString(info.alleyIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.aiBabeIndex).getBytes(), 0, Integer.toString(info.aiBabeIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.aiBallIndex).getBytes(), 0, Integer.toString(info.aiBallIndex).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.aiPinIndex).getBytes(), 0, Integer.toString(info.aiPinIndex).getBytes().length);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			SaveData.close(tournamentRS);
		}
	}

	public static void loadTournament(TournamentRecord info) {
		RecordStore tournamentRS = null;
		try {
			// The open creates the store if it is missing, so with no saved tournament
			// getRecord(1) throws InvalidRecordIDException and info keeps its values.
			tournamentRS = RecordStore.openRecordStore("BB_TournamentRecordStore", true);
			info.playerName = new String(tournamentRS.getRecord(1));
			info.difficulty = Integer.parseInt(new String(tournamentRS.getRecord(2)));
			info.babeIndex = Integer.parseInt(new String(tournamentRS.getRecord(3)));
			info.ballIndex = Integer.parseInt(new String(tournamentRS.getRecord(4)));
			info.pinIndex = Integer.parseInt(new String(tournamentRS.getRecord(5)));
			info.alleyIndex = Integer.parseInt(new String(tournamentRS.getRecord(6)));
			info.aiBabeIndex = Integer.parseInt(new String(tournamentRS.getRecord(7)));
			info.aiBallIndex = Integer.parseInt(new String(tournamentRS.getRecord(8)));
			info.aiPinIndex = Integer.parseInt(new String(tournamentRS.getRecord(9)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			SaveData.close(tournamentRS);
		}
		// The store is removed after every read, so a saved tournament loads only once; a second
		// call finds no records.
		SaveData.deleteTournament();
	}

	/** Closes a store that was opened, also when reading or writing it failed. */
	private static void close(RecordStore store) {
		// A null store means the open itself failed, so there is nothing to close.
		if (store == null) {
			return;
		}
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void deleteTournament() {
		// With no tournament store listed this does nothing.
		if (SaveData.tournamentExists() == true) {
			try {
				RecordStore.deleteRecordStore("BB_TournamentRecordStore");
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
