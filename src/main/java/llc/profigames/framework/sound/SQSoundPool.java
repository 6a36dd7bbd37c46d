/*
 * Plays short samples through a SoundPool and one looping music track through a MediaPlayer,
 * loading both from the app's assets. Samples load asynchronously: load records each returned id
 * in m_loading_sounds, and a play call for such an id is queued in m_delayed_sounds and returns
 * -1. onLoadComplete then posts on_load_complete to the GL thread, which clears the id and starts
 * every queued play for it. After release the pool field is null and sample calls do nothing. The
 * music player keeps its own cycle of load_music, play_music, stop_music and unload_music.
 */
package llc.profigames.framework.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.DLOG;
import llc.profigames.framework.utils.LOG;

public class SQSoundPool implements SoundPool.OnLoadCompleteListener
{
    private SoundPool m_pool;
    private MediaPlayer m_player;
    /**
     * Ids whose load has started but whose completion has not yet been handled; play defers any id
     * found here.
     */
    private Set<Integer> m_loading_sounds = new HashSet<Integer>();
    /**
     * Plays requested during loading, kept in request order with their loop count until
     * on_load_complete starts them.
     */
    private List<DelayedSoundData> m_delayed_sounds = new ArrayList<DelayedSoundData>();
    private class DelayedSoundData {
        public DelayedSoundData(int _sample_id, int _loop_count) {
            sample_id = _sample_id;
            loop_count = _loop_count;
        }
        public int sample_id;
        public int loop_count;
    }
    public SQSoundPool()
    {
        // Up to 10 simultaneous streams on the music stream type; the last argument is the
        // sample-rate converter quality.
        m_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        m_pool.setOnLoadCompleteListener(this);
        m_player = new MediaPlayer();
    }

    /**
     * After this, play, stop, pause, resume and unload return early. The music player is left as is.
     */
    public void release()
    {
        m_pool.release();
        m_pool = null;
    }

    public int load(String resource_path)
    {
        AssetFileDescriptor descriptor = null;

        try {
            descriptor = SQActivity.getInstance().getAssets().openFd(resource_path);
        }
        catch (Exception e)
        {
            LOG.ERROR(e.getMessage());
        }

        // -1 marks an asset that could not be opened, and play rejects negative ids, so such a
        // sample never sounds.
        int sample_id = -1;

        if(descriptor != null) {
            sample_id = m_pool.load(descriptor, 1);
            m_loading_sounds.add(sample_id);
            close(descriptor);
        }

        DLOG.INFO("Загрузка звука начата: " + resource_path + " sampleid: " + sample_id);

        return sample_id;
    }

    public int play(int sample_id, int loop_count)
    {
        if(sample_id < 0 || m_pool == null)
            return -1;

        // Sounds still loading are queued and started from on_load_complete
        if(m_loading_sounds.contains(sample_id))
        {
            m_delayed_sounds.add(new DelayedSoundData(sample_id, loop_count));
            return -1;
        }

        return do_play(sample_id, loop_count);
    }

    private int do_play(int sample_id, int loop_count)
    {
        // Full left and right volume, priority 1, normal rate. loop_count follows SoundPool: 0
        // plays once and -1 loops forever.
        return m_pool.play(sample_id, 1f, 1f, 1, loop_count, 1.0f);
    }

    public void stop(int stream_id)
    {
        if(m_pool != null)
            m_pool.stop(stream_id);
    }

    public void pause(int stream_id)
    {
        if(m_pool != null)
            m_pool.pause(stream_id);
    }

    public void resume(int stream_id)
    {
        if(m_pool != null)
            m_pool.resume(stream_id);
    }

    public void unload(int sample_id)
    {
        if(m_pool != null)
            m_pool.unload(sample_id);
    }

    public void load_music(String resource_path)
    {
        if(m_player == null)
        {
            m_player = new MediaPlayer();
        }

        AssetFileDescriptor descriptor = null;

        try {
            descriptor = SQActivity.getInstance().getAssets().openFd(resource_path);
        }
        catch (Exception e)
        {
            LOG.ERROR(e.getMessage());
        }

        if(descriptor == null)
            return;

        try
        {
            // reset returns the player to idle so that a new data source can be set, whatever
            // track was loaded before.
            m_player.reset();
            m_player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the track is ready, so play_music can start it with no further
            // preparation.
            m_player.prepare();
            m_player.setLooping(true);
        }
        catch(IOException exception)
        {
            LOG.ERROR(exception.getMessage());
        }
        catch (SecurityException exception)
        {
            LOG.ERROR(exception.getMessage());
        }
        close(descriptor);
    }

    /**
     * SoundPool and MediaPlayer keep their own copy of the descriptor, so it is closed once
     * handed on.
     */
    private static void close(AssetFileDescriptor descriptor)
    {
        try {
            descriptor.close();
        }
        catch (IOException exception)
        {
            LOG.ERROR(exception.getMessage());
        }
    }

    public void play_music()
    {
        if(m_player == null)
            return;

        if(!m_player.isLooping()) {
            m_player.setLooping(true);
        }

        m_player.start();
    }

    public void stop_music()
    {
        if(m_player != null)
        {
            // pause rather than stop, so a later play_music resumes from the same position without
            // reloading.
            m_player.pause();
        }
    }

    public void unload_music()
    {
        if(m_player != null)
        {
            m_player.stop();
            m_player.release();
            // Nulling the field makes play_music and stop_music do nothing, and lets load_music
            // build a fresh player.
            m_player = null;
        }
    }

    public boolean background_playing()
    {
        AudioManager audioManager = (AudioManager)SQActivity.getInstance().getApplicationContext().getSystemService(SQActivity.AUDIO_SERVICE);
        // isMusicActive reports any music stream active on the device, not only the ones played
        // through this object.
        return audioManager.isMusicActive();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, final int sampleId, final int status) {
        DLOG.INFO("Загрузка звука завершена: " + sampleId + " статус: " + status);
        // The status is only logged. The follow-up runs on the GL thread through
        // safePostToGLThread, not on the thread that delivered this callback.
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                on_load_complete(sampleId);
            }
        });
    }

    private void on_load_complete(int sampleId)
    {
        m_loading_sounds.remove(sampleId);
        Iterator<DelayedSoundData> it = m_delayed_sounds.iterator();

        while(it.hasNext())
        {
            DelayedSoundData data = it.next();
            // Every queued entry for this id is started and removed, so two plays queued during
            // loading give two streams. Entries are still removed after release, when nothing is
            // played.
            if(data.sample_id == sampleId)
            {
                if(m_pool != null)
                {
                    LOG.INFO("Запуск отложенного проигрывания звука: " + sampleId);
                    do_play(data.sample_id, data.loop_count);
                }

                it.remove();
            }
        }
    }
}
