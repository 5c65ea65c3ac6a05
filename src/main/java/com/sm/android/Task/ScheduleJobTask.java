/*
 * Scans the local data for pending changes and queues background jobs on the app's JobManager, in
 * this order: new sets, deleted sets, sets with unsynced info, added or edited cards, deleted
 * cards, and sets whose card order is unsynced. Before its job is queued, each item's status moves
 * to an in-queue or deleting state. Add/edit card jobs are queued only for sets that already have
 * an online id; every other pass queues each item its query returns.
 */
package com.sm.android.Task;

import android.os.AsyncTask;

import com.path.android.jobqueue.JobManager;
import com.sm.android.Data.CardData;
import com.sm.android.Data.DatabaseHandler;
import com.sm.android.Data.DbHelper;
import com.sm.android.Data.DbXml;
import com.sm.android.Data.SetData;
import com.sm.android.JobQueue.AddEditJob;
import com.sm.android.JobQueue.AddSetJob;
import com.sm.android.JobQueue.DeleteJob;
import com.sm.android.JobQueue.DeleteSetJob;
import com.sm.android.JobQueue.ReorderJob;
import com.sm.android.JobQueue.UpdateSetJob;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;

import java.util.List;

public class ScheduleJobTask extends AsyncTask<Void, Integer, Void> {

    @Override
    public Void doInBackground(Void... nothing) {
        // Every job below goes to this one JobManager; addJobInBackground returns without waiting
        // for the job to be stored or run.
        JobManager jobManager = App.getInstance().getJobManager();

        List<CardData> cardDataList; List<SetData> setDataList;

        // add set job schedule
        setDataList = DatabaseHandler.getInstance().getAllSetDataWithStatus(DbHelper.STATUS_SET_NEW_NOT_SYNCED);
        // For each new unsynced set, cards still in STATUS_ADD and cards in
        // STATUS_IN_QUEUE_RUNNING both become STATUS_IN_QUEUE before the set's single AddSetJob is
        // queued.
        for (SetData setData : setDataList) {
            String tempId = setData.getSetId();

            cardDataList = DatabaseHandler.getInstance().getAllCardDataFromNewSet
                    (setData.getSetId(), DbHelper.STATUS_ADD);
            for (CardData cardData : cardDataList) {
                DatabaseHandler.getInstance().setCardStatus
                        (cardData.getCardKeyId(), DbHelper.STATUS_IN_QUEUE);
            }
            cardDataList = DatabaseHandler.getInstance().getAllCardDataFromNewSet
                    (setData.getSetId(), DbHelper.STATUS_IN_QUEUE_RUNNING);
            for (CardData cardData : cardDataList) {
                DatabaseHandler.getInstance().setCardStatus
                        (cardData.getCardKeyId(), DbHelper.STATUS_IN_QUEUE);
            }

            // update set status
            DatabaseHandler.getInstance().updateSetStatusInfo(tempId, DbHelper.STATUS_SET_INFO_IN_QUEUE);
            DatabaseHandler.getInstance().updateSetStatus(tempId, DbHelper.STATUS_SET_NEW_IN_QUEUE);

            // schedule add set job
            AppLog.dJob("Schedule Add Set Job with Set Id: " + tempId);
            jobManager.addJobInBackground(new AddSetJob(tempId));
        }

        // delete set job schedule
        setDataList = DatabaseHandler.getInstance().getAllSetDataWithStatus(DbHelper.STATUS_SET_DELETE);
        // Each set marked for deletion gets one DeleteSetJob, with no check on whether the set has
        // an online id.
        for (SetData setData : setDataList) {
            String setId = setData.getSetId();
            DatabaseHandler.getInstance().updateSetStatus(setId, DbHelper.STATUS_SET_DELETING);
            AppLog.dJob("Schedule Delete Set Job with Set Id: " + setId);
            jobManager.addJobInBackground(new DeleteSetJob(setId));
        }

        // update set job schedule
        setDataList = DatabaseHandler.getInstance().getAllSetDataWithInfoNotSynced();
        for (SetData setData : setDataList) {
            String setId = setData.getSetId();
            // The info goes in the queue, so the next run does not queue it again.
            DatabaseHandler.getInstance().updateSetStatusInfo(setId, DbHelper.STATUS_SET_INFO_IN_QUEUE);
            AppLog.dJob("Schedule Update Set Info Job with Set Id: " + setId);
            jobManager.addJobInBackground(new UpdateSetJob(setId));
        }

        // edit card job schedule; also make sure the set is added online
        cardDataList = DatabaseHandler.getInstance().getAllCardDataInAddEditRequestStatus();
        for (CardData cardData : cardDataList) {
            // check if the set Id exists online
            String setOnlineId = SharedPrefs.getInstance().getSetOnlineId(cardData.getSetId());
            // Cards whose set has only an offline id keep their request status and are skipped, so
            // this loop can queue them on a run after the set gets an online id.
            if (!DbHelper.isOffLineSetId(setOnlineId)) {
                // add or edit card
                String setId = cardData.getSetId();
                AppLog.dJob("Schedule Add or Edit Card with Set Id: " + setId);
                DatabaseHandler.getInstance().setCardStatus
                        (cardData.getCardKeyId(), DbHelper.STATUS_IN_QUEUE);
                jobManager.addJobInBackground(new AddEditJob(cardData.getCardKeyId(), setId));
            }
        }

        // delete card job schedule
        cardDataList = DatabaseHandler.getInstance().getAllCardDataInDeleteRequestStatus();
        for (CardData cardData : cardDataList) {
            AppLog.dJob("Schedule Delete Card with Set Id: " + cardData.getSetId());
            // Unlike add/edit cards, deletions are queued without checking whether the card's set
            // has an online id.
            DatabaseHandler.getInstance().setCardStatus
                    (cardData.getCardKeyId(), DbHelper.STATUS_DELETING);
            jobManager.addJobInBackground(new DeleteJob(cardData.getCardKeyId(), cardData.getSetId()));
        }

        // reorder set job schedule
        setDataList = DatabaseHandler.getInstance().getAllSetData();
        for (SetData setData : setDataList) {
            String setId = setData.getSetId();
            // Card order status is kept in DbXml rather than read from the set query, so every set
            // is listed and checked one by one. Only sets in NOT_SYNCED move to IN_QUEUE and get a
            // ReorderJob.
            if (DbXml.getInstance().getSetCardOrderStatus(setId) == DbHelper.STATUS_SET_CARD_ORDER_NOT_SYNCED) {
                // status == 1 means it needs to be set
                AppLog.dJob("Schedule Set Card Order with Set Id: " + setId);
                DbXml.getInstance().putSetCardOrderStatus(setId, DbHelper.STATUS_SET_CARD_ORDER_IN_QUEUE);
                jobManager.addJobInBackground(new ReorderJob(setId));
            }
        }

        // Nothing is returned; the task's only effects are the status changes and the queued jobs.
        return null;
    }
}
