/*
 * Shows a scorecard of 18 holes for the players of a match and lets the user open a score-entry
 * screen for one hole. onCreate loads hole numbers and pars from the local SQLite store, binds the
 * views, reads match id, ca_id and token from stored preferences, then calls getScore, which
 * fetches every player's scores over HTTP. The response fills the header rows of the first three
 * players, and the selected player's scores fill the score buttons, colored against par, with
 * front-nine and back-nine totals. Tapping a score button starts RecordAct for a result, and the
 * returned score is written into the in-memory player list before the card is redrawn. The players
 * list, the selected player index and the tapped button index are the state shared by the click
 * handlers, the bottom-menu callback and onActivityResult.
 */
package www.situne.cn.militarygamesscore_man.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;
import com.sydazo.broid.storage.PreferencesDao;
import com.sydazo.broid.storage.SQLiteDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.Common;
import www.situne.cn.militarygamesscore_man.R;
import www.situne.cn.militarygamesscore_man.Utils;
import www.situne.cn.militarygamesscore_man.http.GetScoreEntry;
import www.situne.cn.militarygamesscore_man.storage.Hole;
import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.vo.GetScoreVo;
import www.situne.cn.militarygamesscore_man.vo.GetScoreVo.Player;
import www.situne.cn.militarygamesscore_man.widget.LoadingDialog;
import www.situne.cn.militarygamesscore_man.widget.TopMenuWidget;

/**
 * Activity behind the scorecard; it registers itself as the click listener for the refresh button,
 * the three player rows and all 18 score buttons, and tells them apart by view id in onClick.
 */
public class ScoreAct extends BaseAct implements View.OnClickListener
{
    private ImageView mBackBtn, mRefreshBtn;
    /**
     * Header widgets for player slots 1 to 3; slot N shows the entry at list position N-1 of the
     * players returned by the server.
     */
    private ImageView mPlayer1Flag, mPlayer2Flag, mPlayer3Flag;
    private TextView mPlayer1Name, mPlayer2Name, mPlayer3Name;
    private Button mPlayer1CurrentHole, mPlayer2CurrentHole, mPlayer3CurrentHole;
    /**
     * Clickable player rows; tapping one makes that player the selected one and highlights the row
     * background.
     */
    private RelativeLayout mPlayer1_LL, mPlayer2_LL, mPlayer3_LL;

    /**
     * Hole number labels; field HoleN shows the id of the Hole at position N-1 of mHoles.
     */
    private TextView mHole1NoTV, mHole2NoTV, mHole3NoTV, mHole4NoTV, mHole5NoTV, mHole6NoTV, mHole7NoTV, mHole8NoTV, mHole9NoTV,
            mHole10NoTV, mHole11NoTV, mHole12NoTV, mHole13NoTV, mHole14NoTV, mHole15NoTV, mHole16NoTV, mHole17NoTV, mHole18NoTV;
    /**
     * Par labels, filled from the same mHoles positions as the hole number labels.
     */
    private TextView mHole1ParTV, mHole2ParTV, mHole3ParTV, mHole4ParTV, mHole5ParTV, mHole6ParTV, mHole7ParTV, mHole8ParTV, mHole9ParTV,
    mHole10ParTV, mHole11ParTV, mHole12ParTV, mHole13ParTV, mHole14ParTV, mHole15ParTV, mHole16ParTV, mHole17ParTV, mHole18ParTV;
    /**
     * One button per hole showing the selected player's score; each carries its list position (0
     * to 17) as a tag, which links a tap to an entry of the score list and of mHoles.
     */
    private Button mHole1ScoreBtn, mHole2ScoreBtn, mHole3ScoreBtn, mHole4ScoreBtn, mHole5ScoreBtn, mHole6ScoreBtn, mHole7ScoreBtn,
            mHole8ScoreBtn, mHole9ScoreBtn, mHole10ScoreBtn, mHole11ScoreBtn, mHole12ScoreBtn, mHole13ScoreBtn, mHole14ScoreBtn, mHole15ScoreBtn,
            mHole16ScoreBtn, mHole17ScoreBtn, mHole18ScoreBtn;
    /**
     * Out totals cover list positions 0 to 8 and in totals cover positions 9 and up, for par and
     * for the selected player's score.
     */
    private TextView mOutTotalPar, mInTotalPar, mOutTotalScore, mInTotalScore;

    /**
     * Shown while the score request runs; cancelling it aborts that request.
     */
    private LoadingDialog mProgressDialog;

    /**
     * Handle of the current score request, kept so the dialog's cancel listener can stop it; it is
     * replaced on every getScore call.
     */
    private Http<GetScoreEntry> mGetScoreHttp;
    private GetScoreEntry mGetScoreEntry;

    /**
     * Stored preferences supplying the request credentials (matchid, ca_id, token) and
     * languageFlag, which picks Chinese or English player names.
     */
    private PreferencesDao<Preference> mPreferencesDao;
    private Preference mPreference;

    private SQLiteDao<Hole> mHoleDao;
    /**
     * Hole list loaded once in onCreate; its positions are assumed to line up with the positions
     * of each player's score list.
     */
    private List<Hole> mHoles;

    /**
     * Players from the latest successful response; it stays null until then, which is why
     * checkIsJumpingScore and changeSelectedPlayer test for null before using it.
     */
    private ArrayList<Player> players;

    /**
     * selectPlayerIndex is the position in players whose scores are on screen; clickScoreBtnIndex
     * is the tag of the last tapped score button and tells onActivityResult which score entry to
     * overwrite.
     */
    private int selectPlayerIndex, clickScoreBtnIndex;
    /**
     * Last tapped score button; jumpToRecordPage reads its tag and text, including when it is
     * reached later from the bottom-menu confirmation.
     */
    private Button clickScoreBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);

        // Holes must be loaded before setHoleNoAndPar runs further down, because that method reads
        // mHoles.
        mHoleDao = Broid.getSQLiteDao(Hole.class);
        mHoles = mHoleDao.get();

        mBackBtn = (ImageView)findViewById(R.id.back_btn);
        // The back arrow is hidden on this screen; leaving goes through onBackPressed and its exit
        // confirmation instead.
        mBackBtn.setVisibility(View.INVISIBLE);
        mRefreshBtn = (ImageView)findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(this);

        mPlayer1Flag = (ImageView)findViewById(R.id.player1_flag);
        mPlayer1Name = (TextView)findViewById(R.id.player1_name);
        mPlayer1CurrentHole = (Button)findViewById(R.id.player1_current_hole);

        mPlayer2Flag = (ImageView)findViewById(R.id.player2_flag);
        mPlayer2Name = (TextView)findViewById(R.id.player2_name);
        mPlayer2CurrentHole = (Button)findViewById(R.id.player2_current_hole);

        mPlayer3Flag = (ImageView)findViewById(R.id.player3_flag);
        mPlayer3Name = (TextView)findViewById(R.id.player3_name);
        mPlayer3CurrentHole = (Button)findViewById(R.id.player3_current_hole);

        mPlayer1_LL = (RelativeLayout)findViewById(R.id.player1_ll);
        mPlayer1_LL.setOnClickListener(this);
        mPlayer2_LL = (RelativeLayout)findViewById(R.id.player2_ll);
        mPlayer2_LL.setOnClickListener(this);
        mPlayer3_LL = (RelativeLayout)findViewById(R.id.player3_ll);
        mPlayer3_LL.setOnClickListener(this);

        mHole1NoTV = (TextView)findViewById(R.id.hole1_no_tv);
        mHole2NoTV = (TextView)findViewById(R.id.hole2_no_tv);
        mHole3NoTV = (TextView)findViewById(R.id.hole3_no_tv);
        mHole4NoTV = (TextView)findViewById(R.id.hole4_no_tv);
        mHole5NoTV = (TextView)findViewById(R.id.hole5_no_tv);
        mHole6NoTV = (TextView)findViewById(R.id.hole6_no_tv);
        mHole7NoTV = (TextView)findViewById(R.id.hole7_no_tv);
        mHole8NoTV = (TextView)findViewById(R.id.hole8_no_tv);
        mHole9NoTV = (TextView)findViewById(R.id.hole9_no_tv);
        mHole10NoTV = (TextView)findViewById(R.id.hole10_no_tv);
        mHole11NoTV = (TextView)findViewById(R.id.hole11_no_tv);
        mHole12NoTV = (TextView)findViewById(R.id.hole12_no_tv);
        mHole13NoTV = (TextView)findViewById(R.id.hole13_no_tv);
        mHole14NoTV = (TextView)findViewById(R.id.hole14_no_tv);
        mHole15NoTV = (TextView)findViewById(R.id.hole15_no_tv);
        mHole16NoTV = (TextView)findViewById(R.id.hole16_no_tv);
        mHole17NoTV = (TextView)findViewById(R.id.hole17_no_tv);
        mHole18NoTV = (TextView)findViewById(R.id.hole18_no_tv);

        mHole1ParTV = (TextView)findViewById(R.id.hole1_par_tv);
        mHole2ParTV = (TextView)findViewById(R.id.hole2_par_tv);
        mHole3ParTV = (TextView)findViewById(R.id.hole3_par_tv);
        mHole4ParTV = (TextView)findViewById(R.id.hole4_par_tv);
        mHole5ParTV = (TextView)findViewById(R.id.hole5_par_tv);
        mHole6ParTV = (TextView)findViewById(R.id.hole6_par_tv);
        mHole7ParTV = (TextView)findViewById(R.id.hole7_par_tv);
        mHole8ParTV = (TextView)findViewById(R.id.hole8_par_tv);
        mHole9ParTV = (TextView)findViewById(R.id.hole9_par_tv);
        mHole10ParTV = (TextView)findViewById(R.id.hole10_par_tv);
        mHole11ParTV = (TextView)findViewById(R.id.hole11_par_tv);
        mHole12ParTV = (TextView)findViewById(R.id.hole12_par_tv);
        mHole13ParTV = (TextView)findViewById(R.id.hole13_par_tv);
        mHole14ParTV = (TextView)findViewById(R.id.hole14_par_tv);
        mHole15ParTV = (TextView)findViewById(R.id.hole15_par_tv);
        mHole16ParTV = (TextView)findViewById(R.id.hole16_par_tv);
        mHole17ParTV = (TextView)findViewById(R.id.hole17_par_tv);
        mHole18ParTV = (TextView)findViewById(R.id.hole18_par_tv);

        mHole1ScoreBtn = (Button)findViewById(R.id.hole1_score_tv);
        mHole2ScoreBtn = (Button)findViewById(R.id.hole2_score_tv);
        mHole3ScoreBtn = (Button)findViewById(R.id.hole3_score_tv);
        mHole4ScoreBtn = (Button)findViewById(R.id.hole4_score_tv);
        mHole5ScoreBtn = (Button)findViewById(R.id.hole5_score_tv);
        mHole6ScoreBtn = (Button)findViewById(R.id.hole6_score_tv);
        mHole7ScoreBtn = (Button)findViewById(R.id.hole7_score_tv);
        mHole8ScoreBtn = (Button)findViewById(R.id.hole8_score_tv);
        mHole9ScoreBtn = (Button)findViewById(R.id.hole9_score_tv);
        mHole10ScoreBtn = (Button)findViewById(R.id.hole10_score_tv);
        mHole11ScoreBtn = (Button)findViewById(R.id.hole11_score_tv);
        mHole12ScoreBtn = (Button)findViewById(R.id.hole12_score_tv);
        mHole13ScoreBtn = (Button)findViewById(R.id.hole13_score_tv);
        mHole14ScoreBtn = (Button)findViewById(R.id.hole14_score_tv);
        mHole15ScoreBtn = (Button)findViewById(R.id.hole15_score_tv);
        mHole16ScoreBtn = (Button)findViewById(R.id.hole16_score_tv);
        mHole17ScoreBtn = (Button)findViewById(R.id.hole17_score_tv);
        mHole18ScoreBtn = (Button)findViewById(R.id.hole18_score_tv);

        mHole1ScoreBtn.setOnClickListener(this);
        mHole2ScoreBtn.setOnClickListener(this);
        mHole3ScoreBtn.setOnClickListener(this);
        mHole4ScoreBtn.setOnClickListener(this);
        mHole5ScoreBtn.setOnClickListener(this);
        mHole6ScoreBtn.setOnClickListener(this);
        mHole7ScoreBtn.setOnClickListener(this);
        mHole8ScoreBtn.setOnClickListener(this);
        mHole9ScoreBtn.setOnClickListener(this);
        mHole10ScoreBtn.setOnClickListener(this);
        mHole11ScoreBtn.setOnClickListener(this);
        mHole12ScoreBtn.setOnClickListener(this);
        mHole13ScoreBtn.setOnClickListener(this);
        mHole14ScoreBtn.setOnClickListener(this);
        mHole15ScoreBtn.setOnClickListener(this);
        mHole16ScoreBtn.setOnClickListener(this);
        mHole17ScoreBtn.setOnClickListener(this);
        mHole18ScoreBtn.setOnClickListener(this);

        // Tags are zero-based positions, so hole 10's button carries 9; checkIsJumpingScore,
        // jumpToRecordPage and onActivityResult all index the score list and mHoles with this
        // value.
        mHole1ScoreBtn.setTag(0);
        mHole2ScoreBtn.setTag(1);
        mHole3ScoreBtn.setTag(2);
        mHole4ScoreBtn.setTag(3);
        mHole5ScoreBtn.setTag(4);
        mHole6ScoreBtn.setTag(5);
        mHole7ScoreBtn.setTag(6);
        mHole8ScoreBtn.setTag(7);
        mHole9ScoreBtn.setTag(8);
        mHole10ScoreBtn.setTag(9);
        mHole11ScoreBtn.setTag(10);
        mHole12ScoreBtn.setTag(11);
        mHole13ScoreBtn.setTag(12);
        mHole14ScoreBtn.setTag(13);
        mHole15ScoreBtn.setTag(14);
        mHole16ScoreBtn.setTag(15);
        mHole17ScoreBtn.setTag(16);
        mHole18ScoreBtn.setTag(17);

        mOutTotalPar = (TextView)findViewById(R.id.out_par_tv);
        mInTotalPar = (TextView)findViewById(R.id.in_par_tv);
        mOutTotalScore = (TextView)findViewById(R.id.out_score_tv);
        mInTotalScore = (TextView)findViewById(R.id.in_score_tv);

        // Runs only after every hole label and total view has been looked up, since it writes into
        // them.
        setHoleNoAndPar();

        // The dialog is created before getScore is called, because getScore shows it straight
        // away.
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setTitle(null);
        // Cancelling the loading dialog, for example with the back key, stops the request in
        // flight so its callback does not fill the card afterwards.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // A finished request has nothing to cancel, and a null handle means no request was
                // started yet.
                if (mGetScoreHttp != null && !mGetScoreHttp.isFinished())
                {
                    mGetScoreHttp.cancel();
                }
            }
        });

        // Preferences must be loaded before getScore, which copies matchid, ca_id and token from
        // them into the request.
        mPreferencesDao = Broid.getPreferencesDao(Preference.class);
        mPreference = mPreferencesDao.get();

        // The first player is shown by default; refreshes keep whatever index the user picked
        // later.
        selectPlayerIndex = 0;

        getScore();

    }

    /**
     * Writes hole ids and pars into the labels and sums the pars into out (positions 0 to 8) and
     * in (position 9 and up). For pars 4,4,3,5,4,4,3,5,4 on the front nine the out total becomes
     * 36. Each par must be whole-number text, since Integer.parseInt throws NumberFormatException
     * otherwise. Holes past position 17 still add to the in total but get no label.
     */
    private void setHoleNoAndPar()
    {
        int outTotalPar = 0;
        int inTotalPar = 0;
        for(int i = 0; i < mHoles.size(); i++)
        {
            Hole hole = mHoles.get(i);
            if(i <= 8)
            {
                outTotalPar = outTotalPar + Integer.parseInt(hole.par);
            }else
            {
                inTotalPar = inTotalPar + Integer.parseInt(hole.par);
            }

            // The totals are rewritten on every pass, so after the last hole they show the full
            // sums; with an empty hole list the loop never runs and the totals keep their layout
            // text.
            mOutTotalPar.setText(String.valueOf(outTotalPar));
            mInTotalPar.setText(String.valueOf(inTotalPar));

            // Maps the list position to the matching label pair; positions outside 0 to 17 fall
            // through without writing anything.
            switch (i)
            {
                case 0:
                    mHole1NoTV.setText(hole.id);
                    mHole1ParTV.setText(hole.par);
                    break;
                case 1:
                    mHole2NoTV.setText(hole.id);
                    mHole2ParTV.setText(hole.par);
                    break;
                case 2:
                    mHole3NoTV.setText(hole.id);
                    mHole3ParTV.setText(hole.par);
                    break;
                case 3:
                    mHole4NoTV.setText(hole.id);
                    mHole4ParTV.setText(hole.par);
                    break;
                case 4:
                    mHole5NoTV.setText(hole.id);
                    mHole5ParTV.setText(hole.par);
                    break;
                case 5:
                    mHole6NoTV.setText(hole.id);
                    mHole6ParTV.setText(hole.par);
                    break;
                case 6:
                    mHole7NoTV.setText(hole.id);
                    mHole7ParTV.setText(hole.par);
                    break;
                case 7:
                    mHole8NoTV.setText(hole.id);
                    mHole8ParTV.setText(hole.par);
                    break;
                case 8:
                    mHole9NoTV.setText(hole.id);
                    mHole9ParTV.setText(hole.par);
                    break;
                case 9:
                    mHole10NoTV.setText(hole.id);
                    mHole10ParTV.setText(hole.par);
                    break;
                case 10:
                    mHole11NoTV.setText(hole.id);
                    mHole11ParTV.setText(hole.par);
                    break;
                case 11:
                    mHole12NoTV.setText(hole.id);
                    mHole12ParTV.setText(hole.par);
                    break;
                case 12:
                    mHole13NoTV.setText(hole.id);
                    mHole13ParTV.setText(hole.par);
                    break;
                case 13:
                    mHole14NoTV.setText(hole.id);
                    mHole14ParTV.setText(hole.par);
                    break;
                case 14:
                    mHole15NoTV.setText(hole.id);
                    mHole15ParTV.setText(hole.par);
                    break;
                case 15:
                    mHole16NoTV.setText(hole.id);
                    mHole16ParTV.setText(hole.par);
                    break;
                case 16:
                    mHole17NoTV.setText(hole.id);
                    mHole17ParTV.setText(hole.par);
                    break;
                case 17:
                    mHole18NoTV.setText(hole.id);
                    mHole18ParTV.setText(hole.par);
                    break;
            }
        }
    }

    /**
     * Starts the score request and fills the card from the reply in the callbacks. The callbacks
     * run after this method returns, so nothing here may rely on players being set afterwards.
     */
    private void getScore()
    {
        mProgressDialog.show();

        mGetScoreEntry = new GetScoreEntry();
        mGetScoreEntry.matchid = mPreference.matchid;
        mGetScoreEntry.ca_id = mPreference.ca_id;
        mGetScoreEntry.token = mPreference.token;
        // The endpoint is the host followed by Common.BASE_PATH and the request's METHOD_URL.
        mGetScoreEntry.url = new StringBuffer("https://score.example").append(Common.BASE_PATH).append(GetScoreEntry.METHOD_URL).toString();
        // Broid.http starts the request and returns a handle, kept so the dialog's cancel listener
        // can stop it.
        mGetScoreHttp = Broid.http(mGetScoreEntry, new HttpCallback<GetScoreVo>()
        {
            @Override
            protected void onComplete(GetScoreVo result)
            {
                mProgressDialog.dismiss();
                // The status is compared as the text "200"; putting the literal first means a null
                // status counts as a failure instead of throwing.
                if(!"200".equals(result.status))
                {
                    showShortToast(R.string.error_get_score);
                }else
                {
                    players = result.data.player;
                    // With no players there is nothing to score, so the screen shows a message and
                    // closes itself.
                    if(players == null || players.size() <= 0)
                    {
                        showShortToast(R.string.error_no_player);
                        finish();
                        return;
                    }

                    // Every non-null player gets its current-hole marker updated, but only
                    // positions 0, 1 and 2 have header widgets; the switch skips the rest.
                    for(int i = 0; i < players.size(); i++)
                    {
                        Player player = players.get(i);
                        if(player != null)
                        {
                            setCurrentCompleteHole(i, player);
                            switch (i)
                            {
                                case 0:
                                    if(TextUtils.isEmpty(player.country_img))
                                    {
                                        mPlayer1Flag.setImageDrawable(null);
                                    }else
                                    {
                                        // The flag image is downloaded off the UI thread; an empty
                                        // image address clears the flag instead.
                                        new GetImageFromNet(mPlayer1Flag).execute(player.country_img);
                                    }
                                    // languageFlag 0 selects the Chinese name; any other value
                                    // selects the English name.
                                    mPlayer1Name.setText(mPreference.languageFlag == 0 ? player.pl_cn_name : player.pl_en_name);
                                    break;
                                case 1:
                                    if(TextUtils.isEmpty(player.country_img))
                                    {
                                        mPlayer2Flag.setImageDrawable(null);
                                    }else
                                    {
                                        new GetImageFromNet(mPlayer2Flag).execute(player.country_img);
                                    }
                                    mPlayer2Name.setText(mPreference.languageFlag == 0 ? player.pl_cn_name : player.pl_en_name);
                                    break;
                                case 2:
                                    if(TextUtils.isEmpty(player.country_img))
                                    {
                                        mPlayer3Flag.setImageDrawable(null);
                                    }else
                                    {
                                        new GetImageFromNet(mPlayer3Flag).execute(player.country_img);
                                    }
                                    mPlayer3Name.setText(mPreference.languageFlag == 0 ? player.pl_cn_name : player.pl_en_name);
                                    break;
                            }

                            // Only the selected player's scores go into the score buttons; the
                            // others appear only in the header rows.
                            if(i == selectPlayerIndex)
                            {
                                setCurrentSelectedPlayerScore(player);
                            }
                        }
                    }
                }
            }

            // On a network failure the dialog is closed and an error is shown, leaving the card as
            // it was.
            @Override
            protected void onError(Part part, Throwable tr)
            {
                mProgressDialog.dismiss();
                showLongToast(R.string.error_network);
            }
        });
    }

    /**
     * Fills the score buttons from one player's score list, where each entry is the text for the
     * hole at the same position and empty text means not yet scored. A null or empty list changes
     * nothing, so callers that switch players clear the buttons first. Filled entries are parsed,
     * added to the out or in total, colored against the par at the same mHoles position, and
     * counted.
     */
    private void setCurrentSelectedPlayerScore(Player player)
    {
        if(player.score != null && player.score.size() > 0) {
            int outTotalScore = 0, inTotalScore = 0;
            int outScoreCount = 0, inScoreCount = 0;
            for (int i = 0; i < player.score.size(); i++)
            {
                // Blank entries empty their button; this matters when the card is redrawn after a
                // score change without being cleared first.
                if(TextUtils.isEmpty(player.score.get(i)))
                {
                    switch (i)
                    {
                        case 0:
                            mHole1ScoreBtn.setText("");
                            break;
                        case 1:
                            mHole2ScoreBtn.setText("");
                            break;
                        case 2:
                            mHole3ScoreBtn.setText("");
                            break;
                        case 3:
                            mHole4ScoreBtn.setText("");
                            break;
                        case 4:
                            mHole5ScoreBtn.setText("");
                            break;
                        case 5:
                            mHole6ScoreBtn.setText("");
                            break;
                        case 6:
                            mHole7ScoreBtn.setText("");
                            break;
                        case 7:
                            mHole8ScoreBtn.setText("");
                            break;
                        case 8:
                            mHole9ScoreBtn.setText("");
                            break;
                        case 9:
                            mHole10ScoreBtn.setText("");
                            break;
                        case 10:
                            mHole11ScoreBtn.setText("");
                            break;
                        case 11:
                            mHole12ScoreBtn.setText("");
                            break;
                        case 12:
                            mHole13ScoreBtn.setText("");
                            break;
                        case 13:
                            mHole14ScoreBtn.setText("");
                            break;
                        case 14:
                            mHole15ScoreBtn.setText("");
                            break;
                        case 15:
                            mHole16ScoreBtn.setText("");
                            break;
                        case 16:
                            mHole17ScoreBtn.setText("");
                            break;
                        case 17:
                            mHole18ScoreBtn.setText("");
                            break;
                    }
                }else {
                    // Positions 0 to 8 feed the out total and positions 9 and up feed the in
                    // total.
                    if(i <= 8)
                    {
                        outTotalScore = outTotalScore + Integer.parseInt(player.score.get(i));
                    }else
                    {
                        inTotalScore = inTotalScore + Integer.parseInt(player.score.get(i));
                    }
                    switch (i) {
                        case 0:
                            mHole1ScoreBtn.setText(player.score.get(i));
                            // Each filled score is compared with the par at the same position in
                            // mHoles, so the hole list must be at least as long as the scored part
                            // of the score list.
                            setScoreBtnColor(mHole1ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));
                            outScoreCount++;
                            break;
                        case 1:
                            mHole2ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole2ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));
                            outScoreCount++;
                            break;
                        case 2:
                            mHole3ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole3ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 3:
                            mHole4ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole4ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 4:
                            mHole5ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole5ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 5:
                            mHole6ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole6ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 6:
                            mHole7ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole7ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 7:
                            mHole8ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole8ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 8:
                            mHole9ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole9ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));outScoreCount++;
                            break;
                        case 9:
                            mHole10ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole10ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 10:
                            mHole11ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole11ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 11:
                            mHole12ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole12ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 12:
                            mHole13ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole13ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 13:
                            mHole14ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole14ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 14:
                            mHole15ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole15ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 15:
                            mHole16ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole16ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 16:
                            mHole17ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole17ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                        case 17:
                            mHole18ScoreBtn.setText(player.score.get(i));
                            setScoreBtnColor(mHole18ScoreBtn, Integer.parseInt(player.score.get(i)), Integer.parseInt(mHoles.get(i).par));inScoreCount++;
                            break;
                    }
                }
            }

            // A nine's total appears only when all nine of its holes are scored. For front scores
            // 4,5,3,4,4,5,3,4,4 the out total shows 36; if any one is blank the total is left
            // empty.
            if(outScoreCount == 9){
                mOutTotalScore.setText(String.valueOf(outTotalScore));
            }else{
                mOutTotalScore.setText("");
            }

            if(inScoreCount == 9){
                mInTotalScore.setText(String.valueOf(inTotalScore));
            }else{
                mInTotalScore.setText("");
            }
        }
    }

    /**
     * Colors a score against par: for par 4, a score of 3 turns red, 4 turns black, and 5 or more
     * uses the text_blue color resource.
     */
    private void setScoreBtnColor(Button btn, int score, int par)
    {
        if(score < par)
        {
            btn.setTextColor(Color.RED);
        }else if(score == par)
        {
            btn.setTextColor(Color.BLACK);
        }else
        {
            btn.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        }
    }

    /**
     * Dispatches by view id; onActivityResult also calls this with mRefreshBtn to reuse the
     * refresh path.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Refresh wipes the header rows and score buttons before fetching again, so stale
            // values do not stay on screen; selectPlayerIndex is not reset, so the same player
            // position is shown after the reload.
            case R.id.refresh_btn:
                clearPlayerInfo();
                clearPlayerScore();
                getScore();
                break;
            // Player rows map to list positions 0 to 2; changeSelectedPlayer ignores a position
            // the current player list does not have.
            case R.id.player1_ll:
                changeSelectedPlayer(0);
                break;
            case R.id.player2_ll:
                changeSelectedPlayer(1);
                break;
            case R.id.player3_ll:
                changeSelectedPlayer(2);
                break;
            // Each score button records itself as the tapped one before the check, because the
            // check and the record screen both read the button's tag and text.
            case R.id.hole1_score_tv:
                clickScoreBtn = mHole1ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole2_score_tv:
                clickScoreBtn = mHole2ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole3_score_tv:
                clickScoreBtn = mHole3ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole4_score_tv:
                clickScoreBtn = mHole4ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole5_score_tv:
                clickScoreBtn = mHole5ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole6_score_tv:
                clickScoreBtn = mHole6ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole7_score_tv:
                clickScoreBtn = mHole7ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole8_score_tv:
                clickScoreBtn = mHole8ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole9_score_tv:
                clickScoreBtn = mHole9ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole10_score_tv:
                clickScoreBtn = mHole10ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole11_score_tv:
                clickScoreBtn = mHole11ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole12_score_tv:
                clickScoreBtn = mHole12ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole13_score_tv:
                clickScoreBtn = mHole13ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole14_score_tv:
                clickScoreBtn = mHole14ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole15_score_tv:
                clickScoreBtn = mHole15ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole16_score_tv:
                clickScoreBtn = mHole16ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole17_score_tv:
                clickScoreBtn = mHole17ScoreBtn;
                checkIsJumpingScore();
                break;
            case R.id.hole18_score_tv:
                clickScoreBtn = mHole18ScoreBtn;
                checkIsJumpingScore();
                break;
        }
    }

    // Asks for confirmation when the previous hole of the same nine has no score yet
    private void checkIsJumpingScore()
    {
        // Taps are ignored until a response has filled players.
        if(players == null)
        {
            return;
        }
        // The tag gives the zero-based position of the tapped hole.
        clickScoreBtnIndex = (int)clickScoreBtn.getTag();
        // Positions 0 and 9 are the first holes of their nines, so there is no earlier hole to
        // check. Tapping hole 5 (tag 4) instead looks at the score at position 3, and an empty one
        // triggers the confirmation.
        if(clickScoreBtnIndex == 0 || clickScoreBtnIndex == 9)
        {
            jumpToRecordPage();
        }else if(TextUtils.isEmpty(players.get(selectPlayerIndex).score.get(clickScoreBtnIndex-1)))
        {
            // The prompt's chosen text comes back in onBottomMenuComplete, which opens the record
            // screen when it matches this same string.
            showBottomMenu(getResources().getString(R.string.jump_hole_input_score));
        }else {
            jumpToRecordPage();
        }
    }

    /**
     * Opens RecordAct for the selected player and the tapped hole, passing the name in the current
     * language, the player id, the hole id, the par as a number and the button's current text
     * (empty when unscored). The reply arrives in onActivityResult under SCORE_RECORD_REQUESTCODE.
     */
    private void jumpToRecordPage()
    {
        // The index is re-read from the tag because this method is also reached from
        // onBottomMenuComplete, not only straight after checkIsJumpingScore.
        clickScoreBtnIndex = (int)clickScoreBtn.getTag();
        Intent intent = new Intent(this, RecordAct.class);
        intent.putExtra("player name", mPreference.languageFlag == 0 ? players.get(selectPlayerIndex).pl_cn_name : players.get(selectPlayerIndex).pl_en_name);
        intent.putExtra("player id", players.get(selectPlayerIndex).plid);
        intent.putExtra("hole id", mHoles.get(clickScoreBtnIndex).id);
        intent.putExtra("par", Integer.parseInt(mHoles.get(clickScoreBtnIndex).par));
        intent.putExtra("score", clickScoreBtn.getText().toString());
        startActivityForResult(intent, Common.SCORE_RECORD_REQUESTCODE);
    }

    /**
     * Resets the three header rows: flags, names, and the current-hole buttons, which are hidden
     * until setCurrentCompleteHole shows them again.
     */
    private void clearPlayerInfo()
    {
        mPlayer1Flag.setImageDrawable(null);
        mPlayer2Flag.setImageDrawable(null);
        mPlayer3Flag.setImageDrawable(null);

        mPlayer1Name.setText("");
        mPlayer2Name.setText("");
        mPlayer3Name.setText("");

        mPlayer1CurrentHole.setText("");
        mPlayer1CurrentHole.setVisibility(View.INVISIBLE);
        mPlayer2CurrentHole.setText("");
        mPlayer2CurrentHole.setVisibility(View.INVISIBLE);
        mPlayer3CurrentHole.setText("");
        mPlayer3CurrentHole.setVisibility(View.INVISIBLE);
    }

    /**
     * Blanks all score buttons and both score totals; text colors are left as they were and are
     * set again when a score is drawn.
     */
    private void clearPlayerScore()
    {
        mHole1ScoreBtn.setText("");
        mHole2ScoreBtn.setText("");
        mHole3ScoreBtn.setText("");
        mHole4ScoreBtn.setText("");
        mHole5ScoreBtn.setText("");
        mHole6ScoreBtn.setText("");
        mHole7ScoreBtn.setText("");
        mHole8ScoreBtn.setText("");
        mHole9ScoreBtn.setText("");
        mHole10ScoreBtn.setText("");
        mHole11ScoreBtn.setText("");
        mHole12ScoreBtn.setText("");
        mHole13ScoreBtn.setText("");
        mHole14ScoreBtn.setText("");
        mHole15ScoreBtn.setText("");
        mHole16ScoreBtn.setText("");
        mHole17ScoreBtn.setText("");
        mHole18ScoreBtn.setText("");
        mOutTotalScore.setText("");
        mInTotalScore.setText("");
    }

    /**
     * Switches the score buttons to another player and moves the highlight to that row. A null
     * player list or a position past its end is ignored, so tapping an empty third row does
     * nothing when only two players exist.
     */
    private void changeSelectedPlayer(int index)
    {
        if(players == null || index >= players.size())
        {
            return;
        }
        selectPlayerIndex = index;
        // Clearing first matters because setCurrentSelectedPlayerScore leaves the buttons
        // untouched when the new player's score list is null or empty.
        clearPlayerScore();
        setCurrentSelectedPlayerScore(players.get(index));
        switch (index)
        {
            case 0:
                mPlayer1_LL.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_player_bg));
                mPlayer2_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                mPlayer3_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                break;
            case 1:
                mPlayer1_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                mPlayer2_LL.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_player_bg));
                mPlayer3_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                break;
            case 2:
                mPlayer1_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                mPlayer2_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.white_10));
                mPlayer3_LL.setBackground(ContextCompat.getDrawable(this, R.drawable.selected_player_bg));
                break;
        }
    }

    /**
     * Handles replies from the record screen and the top menu. Result code 51 from the record
     * screen carries the new score text, which replaces the entry at clickScoreBtnIndex in the
     * selected player's list; the card and that player's current-hole marker are then redrawn
     * locally without a new request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Common.SCORE_RECORD_REQUESTCODE && resultCode == 51){
            if(data != null){
                String newScore = data.getStringExtra("score");
                players.get(selectPlayerIndex).score.set(clickScoreBtnIndex, newScore);
                setCurrentSelectedPlayerScore(players.get(selectPlayerIndex));
                setCurrentCompleteHole(selectPlayerIndex, players.get(selectPlayerIndex));
            }
        }else if(requestCode == Common.SCORE_TOPMENU_REQUESTCODE && resultCode == TopMenuWidget.RESULT_CODE_REFRESH){
            onClick(mRefreshBtn);
        }else if(requestCode == Common.SCORE_TOPMENU_REQUESTCODE && resultCode == TopMenuWidget.RESULT_CODE_EXIT){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows on a player's header button the hole id of the furthest scored hole, or hides the
     * button when nothing is scored yet.
     */
    private void setCurrentCompleteHole(int playerIndex, Player player)
    {
        String playercompleteHole = getLastHaveScoreHole(player.score);
        switch (playerIndex)
        {
            case 0:
                mPlayer1CurrentHole.setVisibility(!"".equals(playercompleteHole) ? View.VISIBLE : View.INVISIBLE);
                mPlayer1CurrentHole.setText(playercompleteHole);
                break;
            case 1:
                mPlayer2CurrentHole.setVisibility(!"".equals(playercompleteHole) ? View.VISIBLE : View.INVISIBLE);
                mPlayer2CurrentHole.setText(playercompleteHole);
                break;
            case 2:
                mPlayer3CurrentHole.setVisibility(!"".equals(playercompleteHole) ? View.VISIBLE : View.INVISIBLE);
                mPlayer3CurrentHole.setText(playercompleteHole);
                break;
        }
    }

    /**
     * Returns the hole id at the highest position with a non-empty score, not the position before
     * the first gap. For scores "4","","5" followed by blanks the result is mHoles.get(2).id. An
     * empty or all-blank list returns empty text, which setCurrentCompleteHole treats as hidden.
     */
    private String getLastHaveScoreHole(ArrayList<String> scores)
    {
        int holeNo = -1;
        for(int i = 0; i < scores.size(); i++)
        {
            if(!TextUtils.isEmpty(scores.get(i)))
            {
                holeNo = i;
            }
        }
        return holeNo == -1 ? "" : mHoles.get(holeNo).id;
    }

    /**
     * The hardware menu key opens TopMenuWidget for a result; its refresh and exit codes are
     * handled in onActivityResult.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            startActivityForResult(new Intent(this, TopMenuWidget.class), Common.SCORE_TOPMENU_REQUESTCODE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back does not close the screen directly; it asks for confirmation through the bottom menu.
     */
    @Override
    public void onBackPressed()
    {
        showBottomMenu(getResources().getString(R.string.exit_app));
    }

    /**
     * Handles the chosen bottom-menu text: the skipped-hole prompt opens the record screen, and
     * any other text, such as the exit prompt, closes the activity.
     */
    @Override
    protected void onBottomMenuComplete(String text)
    {
        if(text.equals(getResources().getString(R.string.jump_hole_input_score)))
        {
            jumpToRecordPage();
        }else
        {
            finish();
        }
    }

    /**
     * Downloads a flag image in the background and puts it into the view on the UI thread. The
     * view is held through a WeakReference so a pending download does not keep the view alive.
     */
    private class GetImageFromNet extends AsyncTask<String, Void, Bitmap>
    {
        private final WeakReference<ImageView> imageViewReference;

        public GetImageFromNet(ImageView imageView)
        {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            // params[0] is the image address passed to execute in the score callback.
            return Utils.getURLimage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // When the download yields no bitmap or the view is gone, the view is left as it was,
            // which after a refresh means no flag.
            if(imageViewReference != null && result != null)
            {
                final ImageView imageView = imageViewReference.get();
                if(imageView != null)
                {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }
}
