package com.gartedex.aclient.packet;

import com.gartedex.aclient.AClientApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Состояние обмена, общее для всего приложения: что выгружать и загружать, подтверждённый хэш
 * данных для продолжения прерванного обмена и полученные части файла данных.
 */
public class SessionState {
    //коды выгружаемых документов
    public List<String> requests = new ArrayList<String>();
    //загружаемые разделы
    public List<String> responses = new ArrayList<String>();

    //хэш, подтверждённый сервером, и текущий хэш данных
    public String token;
    public String name;
    public Calendar timestamp;

    //число частей файла с сервера и принятые части
    public int count;
    public Set<Integer> acknowledged = new HashSet<Integer>();
    public boolean ready;

    //параметры заявок и данные анкет, не отправленные в этом обмене
    public List<String> errors = new ArrayList<String>();
    public List<String> pending = new ArrayList<String>();
    //число обновлённых статусов документов
    public int retries;

    public SessionState() {
        requests.add("full");
        responses.add("full");
    }

    /**
     * Можно ли продолжить обмен по сохранённому хэшу
     */
    public boolean isValid() {
        return token != null && timestamp != null
                && Calendar.getInstance().getTimeInMillis() - timestamp.getTimeInMillis() < AClientApp.getSessionTimeout();
    }

    /**
     * Номера частей файла, которые ещё не получены
     */
    public Integer[] getMissingIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            if (!acknowledged.contains(i))
                ids.add(i);
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Сброс сохранённого хэша и принятых частей: следующий обмен формирует данные заново
     */
    public void reset() {
        token = null;
        name = null;
        timestamp = null;
        count = 0;
        acknowledged.clear();
        ready = false;
    }

    //документ открыт на изменение
    public void markActive() {
        reset();
    }

    public void refresh() {
        reset();
    }
}
