package com.gartedex.aclient;

import android.os.CountDownTimer;

/**
 * Таймер после отмены обмена пользователем: если сервер не закрыл обмен за время ожидания ответа,
 * обмен завершается с ошибкой "Обмен отменен"
 */
class AbortTimer extends CountDownTimer {
    final ExchangeTask task;

    AbortTimer(ExchangeTask task, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.task = task;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        task.statusMessage = "Завершение обмена... (" + millisUntilFinished / 1000 + ")";
        task.showProgress(task.progress);
    }

    @Override
    public void onFinish() {
        task.abortTimer = null;
        task.errorMessage = "Обмен отменен";
        task.finishExchange(false);
    }
}
