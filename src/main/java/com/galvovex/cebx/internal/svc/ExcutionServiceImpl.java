/*
 * Runs journal-loading commands through the command service it is given. The vocabulary lookup
 * turns any failure into a logged message and a null result.
 */
package com.galvovex.cebx.internal.svc;

import android.util.Log;

import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.cmd.LoadJournalDataCmd;
import com.galvovex.cebx.internal.cmd.LoadVocabularyCmd;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;

import java.io.File;
import java.util.ArrayList;

/**
 * ExcutionServiceImpl
 *
 *
 */
public class ExcutionServiceImpl extends AbstractServiceImpl implements ExcutionService {


    public ExcutionServiceImpl(CommandService commandService) {
        super.setCommandService(commandService);

    }

    /**
     * loadJournalData
     * 
     * @param journalDataPath
     *            journalDataPath
     */
    @Override
    public void loadJournalData(File journalDataPath) {
        // No exception handling here, so whatever execute throws reaches the caller.
        commandService.execute(new LoadJournalDataCmd(journalDataPath));
    }

	@Override
	public ArrayList<VocWord> getVocabularys(File journalDataPath) {
		ArrayList<VocWord> list =null;
		try {
			// Any exception lands here, not only a missing vocabulary, leaving list null; callers
			// must handle a null return.
			list=commandService.execute(new LoadVocabularyCmd(journalDataPath));
		} catch (Exception e) {
			Log.i("LoadVocabularyCmd", "教材不存在词汇表");
		}
		return list;
	}

}
