package com.nordedex.bowling;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Save layout in BB_RecordStore: record 1 holds the name, record 2 the unlock bits, records 3 to 7
 * the five scores, all as text.
 */
public final class SaveData {
	private static String playerName = null;
	private static int unlockBits = 0;
	private static int[] scores = new int[5];

	public static void save() {
		// The store is deleted and rebuilt, so record IDs start again at 1 and match the fixed IDs
		// that load() reads.
		if (SaveData.storeExists() == true) {
			try {
				RecordStore.deleteRecordStore("BB_RecordStore");
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			// With no store yet, defaults are written instead of null fields.
			SaveData.resetData();
		}
		try {
			RecordStore hScoreRS = RecordStore.openRecordStore("BB_RecordStore", true);
			hScoreRS.addRecord(SaveData.playerName.getBytes(), 0, SaveData.playerName.getBytes().length);
			hScoreRS.addRecord(Integer.toString(unlockBits).getBytes(), 0, Integer.toString(unlockBits).getBytes().length);
			for (int index = 0; index < SaveData.scores.length; ++index) {
				hScoreRS.addRecord(Integer.toString(SaveData.scores[index]).getBytes(), 0, Integer.toString(SaveData.scores[index]).getBytes().length);
			}
			hScoreRS.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void load() {
		// With no store, save() writes defaults first, and those defaults stay in memory.
		if (SaveData.storeExists() == true) {
			try {
				RecordStore hScoreRS = RecordStore.openRecordStore("BB_RecordStore", true);
				SaveData.playerName = new String(hScoreRS.getRecord(1));
				SaveData.unlockBits = Integer.parseInt(new String(hScoreRS.getRecord(2)));
				for (int index = 0; index < SaveData.scores.length; ++index) {
					SaveData.scores[index] = Integer.parseInt(new String(hScoreRS.getRecord(index + 3)));
				}
				hScoreRS.closeRecordStore();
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
			}
		} else {
			SaveData.save();
		}
	}

	private static boolean storeExists() {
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
		for (int index = 0; index < SaveData.scores.length; ++index) {
			SaveData.scores[index] = 0;
		}
		SaveData.deleteTournament();
	}

	public static boolean isFlagSet(int flag) {
		// True only when bit 'flag' is set; unlockBits 3 means flags 0 and 1 are set by default.
		if (((1 << flag) & unlockBits) == (1 << flag)) {
			return true;
		} else {
			return false;
		}
	}

	public static void unlockFlag(int flag) {
		// Only flags 2, 3 and 4 map to their own bit; any other value sets bit 0.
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

	public static int getScore(int coupleID) {
		return SaveData.scores[coupleID];
	}

	public static void setScore(int coupleID, int score) {
		// Scores are capped at 4, and only an improvement is stored and saved.
		if (score > 4) {
			score = 4;
		}
		if (SaveData.scores[coupleID] < score) {
			SaveData.scores[coupleID] = score;
			SaveData.save();
		}
	}

	public static boolean tournamentExists() {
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
	 * Tournament layout: name, rank, rounds 1 to 6 and bonus in records 1 to 9; the old store is
	 * deleted first so the IDs restart at 1.
	 */
	public static void saveTournament(TournamentRecord info) {
		SaveData.deleteTournament();
		try {
			RecordStore tournamentRS = RecordStore.openRecordStore("BB_TournamentRecordStore", true);
			tournamentRS.addRecord(info.name.getBytes(), 0, info.name.getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.rank).getBytes(), 0, Integer.toString(info.rank).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round1).getBytes(), 0, Integer.toString(info.round1).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round2).getBytes(), 0, Integer.toString(info.round2).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round3).getBytes(), 0, Integer.toString(info.round3).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round4).getBytes(), 0, Integer.toString(info.round4).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round5).getBytes(), 0, Integer.toString(info.round5).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.round6).getBytes(), 0, Integer.toString(info.round6).getBytes().length);
			tournamentRS.addRecord(Integer.toString(info.bonus).getBytes(), 0, Integer.toString(info.bonus).getBytes().length);
			tournamentRS.closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a failed parse, the fields read so far are kept and the rest are left unchanged.
	 */
	public static void loadTournament(TournamentRecord info) {
		try {
			RecordStore tournamentRS = RecordStore.openRecordStore("BB_TournamentRecordStore", true);
			info.name = new String(tournamentRS.getRecord(1));
			info.rank = Integer.parseInt(new String(tournamentRS.getRecord(2)));
			info.round1 = Integer.parseInt(new String(tournamentRS.getRecord(3)));
			info.round2 = Integer.parseInt(new String(tournamentRS.getRecord(4)));
			info.round3 = Integer.parseInt(new String(tournamentRS.getRecord(5)));
			info.round4 = Integer.parseInt(new String(tournamentRS.getRecord(6)));
			info.round5 = Integer.parseInt(new String(tournamentRS.getRecord(7)));
			info.round6 = Integer.parseInt(new String(tournamentRS.getRecord(8)));
			info.bonus = Integer.parseInt(new String(tournamentRS.getRecord(9)));
			tournamentRS.closeRecordStore();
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
		}
		// Loading consumes the saved tournament; it is deleted even when reading failed.
		SaveData.deleteTournament();
	}

	public static void deleteTournament() {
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
