/*
 * Keeps state for the whole process: login and user details, two server keys, TV and radio play
 * positions, the current program info, and lists of links, channels and schedules. Screens store a
 * list through a setter, which clears the stored list and refills it with new objects built from
 * each input element. Getters append the stored elements to a list the caller supplies, so a
 * setter has to run first or a getter adds nothing. getSearchLink also empties its store after
 * reading. Multidex is enabled when the base context is attached.
 */
package com.obribex.tvsche.global;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.obribex.tvsche.model.arr.ChannelArray;
import com.obribex.tvsche.model.arr.LinkArray;
import com.obribex.tvsche.model.arr.ScheduleArray;
import com.obribex.tvsche.model.dataVo.ChannelVo;
import com.obribex.tvsche.model.dataVo.LinkVo;
import com.obribex.tvsche.model.dataVo.ProgramInfoVo;
import com.obribex.tvsche.model.dataVo.ScheduleVo;

public class MyApp extends Application {

    /**
     * MultiDex.install runs after super because it needs the attached base context, and it runs
     * here, before onCreate, so that classes in secondary dex files can load before other app code
     * uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * loginType starts at 0 and the string fields start empty rather than null; they become null
     * only if a caller passes null to a setter.
     */
    private int loginType = 0;
    private String loginKey = "";
    private String nickName = ""; // 닉네임
    private String userPhoto = ""; //유저사진
    private String photoServiceKey = ""; // photo서버 키
    private String commServiceKey = ""; // comm서버 키

    /**
     * Unlike the other lists, playLink is static, so the class holds it rather than the
     * Application instance.
     */
    private static LinkArray playLink = new LinkArray();

    /**
     * Reading this list through getSearchLink empties it.
     */
    private LinkArray searchLink = new LinkArray(); //검색 List
    private LinkArray selectDataLink = new LinkArray();

    private LinkArray radioLink = new LinkArray();
    private LinkArray generalLink = new LinkArray();
    private LinkArray jisangLink = new LinkArray();
    private LinkArray cableLink = new LinkArray();
    private LinkArray sportsLink = new LinkArray();
    private LinkArray kidsLink = new LinkArray();

    /**
     * setProgramInfo keeps the caller's reference and does not copy it, so later changes the
     * caller makes to that object show up through getProgramInfo.
     */
    private ProgramInfoVo programInfo = new ProgramInfoVo();
    private ScheduleArray scheduleList = new ScheduleArray();
    private ChannelArray channelList = new ChannelArray();
    /**
     * Positions are stored as given, with no range check, and default to 0.
     */
    private int playPosition = 0; //tv playposition
    private int radioPlayPosition = 0; //radio playposition

    /**
     * clearPlayLink empties the static store that every caller of getPlayLink reads.
     */
    public void clearPlayLink()
    {
        playLink.clear();
    }
    public void clearRadioLink()
    {
        radioLink.clear();
    }
    public void clearSelectDataLink()
    {
        selectDataLink.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Clears the store first, then adds one copy() result per input item, built from its id, type,
     * title and selected flag. A null argument throws at size() after the clear, which leaves the
     * store empty.
     */
    public void setChannelList(ChannelArray channel_list)
    {
        channelList.clear();
        for(int i=0;i<channel_list.size();i++) {
            ChannelVo item = channel_list.get(i);
            ChannelVo newChannelVo = item.copy(item.getCh_id(), item.getType(), item.getCh_title(), item.getBSelected());
            channelList.add(newChannelVo);
        }
    }

    /**
     * Appends the stored ChannelVo objects themselves and does not clear the target first; calling
     * this twice on the same target with 3 stored channels leaves 6 entries.
     */
    public void getChannelList(ChannelArray channel_list)
    {
        for(int i=0;i<channelList.size();i++) {
            ChannelVo item = channelList.get(i);
            channel_list.add(item);
        }
    }

    /**
     * Each item is rebuilt with copy(), which is passed the same program array reference that
     * getProgramArr returns.
     */
    public void setScheduleList(ScheduleArray schedule_list)
    {
        scheduleList.clear();
        for(int i=0;i<schedule_list.size();i++) {
            ScheduleVo item = schedule_list.get(i);
            ScheduleVo newScheduleVo = item.copy(item.getCTitle(), item.getCid(), item.getCType(), item.getProgramArr(), item.getBSelected() );
            scheduleList.add(newScheduleVo);
        }
    }

    /**
     * This getter, unlike the others, clears the target and then fills it with fresh copy()
     * results. Repeated calls therefore give the same size (3 stored gives 3, not 6), and the
     * caller never receives the stored objects.
     */
    public void getScheduleList(ScheduleArray schedule_list)
    {
        schedule_list.clear();
        for(int i=0;i<scheduleList.size();i++) {
            ScheduleVo item = scheduleList.get(i);
            ScheduleVo newScheduleVo = item.copy(item.getCTitle(), item.getCid(), item.getCType(), item.getProgramArr(), item.getBSelected() );
            schedule_list.add(newScheduleVo);
        }
    }


    public void setProgramInfo(ProgramInfoVo programinfo)
    {
        programInfo = programinfo;
    }
    public ProgramInfoVo getProgramInfo()
    {
        return programInfo;
    }

    public void setRadioPlayPosition( int position )
    {
        radioPlayPosition = position;
    }
    public int getRadioPlayPosition(  )
    {
        return radioPlayPosition;
    }

    public void setPlayPosition( int position )
    {
        playPosition = position;
    }
    public int getPlayPosition(  )
    {
        return playPosition;
    }

    public void setLoginKey(String key )
    {
        loginKey = key;
    }
    public String getLoginKey(  )
    {
        return loginKey;
    }

    public void setLogin_type(int type )
    {
        loginType = type;
    }
    public int getLogin_type(  )
    {
        return loginType;
    }

    public void setNickName(String name )
    {
        nickName = name;
    }
    public String getNickName(  )
    {
        return nickName;
    }

    public void setUserPhoto(String photo )
    {
        userPhoto = photo;
    }
    public String getUserPhoto(  )
    {
        return userPhoto;
    }

    public void setPhotoServicekey(String key )
    {
        photoServiceKey = key;
    }
    public String getPhotoServicekey(  )
    {
        return photoServiceKey;
    }

    public void setCommServiceKey(String key )
    {
        commServiceKey = key;
    }
    public String getCommServiceKey(  )
    {
        return commServiceKey;
    }

    /**
     * For each input element, a new LinkVo is created and filled through set(item). Every set*Link
     * method below follows the same clear-then-refill steps for its own list.
     */
    public void setPlayLink( LinkArray linkList )
    {
        playLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            playLink.add(newLink);
        }

    }

    /**
     * Appends the stored LinkVo objects, not copies, to whatever the target already holds.
     */
    public void getPlayLink( LinkArray linkList )
    {
        for (int idx=0;idx<playLink.size();idx++) {
            LinkVo item = playLink.get(idx);
            linkList.add(item);
        }
    }

    public void setSelectDataLink( LinkArray linkList )
    {
        selectDataLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            selectDataLink.add(newLink);
        }
    }

    public void getSelectDataLink( LinkArray linkList )
    {
        for (int idx=0;idx<selectDataLink.size();idx++) {
            LinkVo item = selectDataLink.get(idx);
            linkList.add(item);
        }
    }

    public void setSearchLink( LinkArray linkList )
    {
        searchLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            searchLink.add(newLink);
        }
    }

    /**
     * After the append, the store is emptied, so a search result can be read only once per set.
     * For example, after setSearchLink with 5 links, the first call adds 5 and a second call adds
     * 0. Links already handed to the caller stay in the caller's list.
     */
    public void getSearchLink( LinkArray linkList )
    {
        for (int idx=0;idx<searchLink.size();idx++) {
            LinkVo item = searchLink.get(idx);
            linkList.add(item);
        }
        searchLink.clear();
    }

    /**
     * Radio links are kept apart from TV links and are emptied only by clearRadioLink or the next
     * setRadioLink.
     */
    public void setRadioLink( LinkArray linkList )
    {
        radioLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            radioLink.add(newLink);
        }
    }

    public void getRadioLink( LinkArray linkList )
    {
        for (int idx=0;idx<radioLink.size();idx++) {
            LinkVo item = radioLink.get(idx);
            linkList.add(item);
        }
    }

    public void setGeneralLink( LinkArray linkList )
    {
        generalLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            generalLink.add(newLink);
        }
    }

    public void getGeneralLink( LinkArray linkList )
    {
        for (int idx=0;idx<generalLink.size();idx++) {
            LinkVo item = generalLink.get(idx);
            linkList.add(item);
        }
    }

    /**
     * The general, jisang, cable, sports and kids stores follow the same replace-on-set,
     * append-on-get rules, and none of them is cleared on read.
     */
    public void setJisangLink( LinkArray linkList )
    {
        jisangLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            jisangLink.add(newLink);
        }
    }

    public void getJisangLink( LinkArray linkList )
    {
        for (int idx=0;idx<jisangLink.size();idx++) {
            LinkVo item = jisangLink.get(idx);
            linkList.add(item);
        }
    }

    public void setCableLink( LinkArray linkList )
    {
        cableLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            cableLink.add(newLink);
        }
    }

    public void getCableLink( LinkArray linkList )
    {
        for (int idx=0;idx<cableLink.size();idx++) {
            LinkVo item = cableLink.get(idx);
            linkList.add(item);
        }
    }

    public void setSportsLink( LinkArray linkList )
    {
        sportsLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            sportsLink.add(newLink);
        }
    }

    public void getSportsLink( LinkArray linkList )
    {
        for (int idx=0;idx<sportsLink.size();idx++) {
            LinkVo item = sportsLink.get(idx);
            linkList.add(item);
        }
    }

    public void setKidsLink( LinkArray linkList )
    {
        kidsLink.clear();

        for (int idx=0;idx<linkList.size();idx++) {

            LinkVo item = linkList.get(idx);

            LinkVo newLink = new LinkVo();
            newLink.set(item);

            kidsLink.add(newLink);
        }
    }

    public void getKidsLink( LinkArray linkList )
    {
        for (int idx=0;idx<kidsLink.size();idx++) {
            LinkVo item = kidsLink.get(idx);
            linkList.add(item);
        }
    }

}
