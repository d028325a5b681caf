package com.gartedex.aclient;

/**
 * Пункт списка значений параметра (custom_params_list): код и текст. В списке выбора показывается
 * текст.
 */
class CustomParam {
    final String key;
    final String value;

    CustomParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
