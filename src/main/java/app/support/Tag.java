package app.support;

/**
 * @brief Класс-маркер
 */
public class Tag {

    /**
     * Конструктор класс-маркера
     * @param tag Любая строка
     */

    public Tag(String tag){

    }

}
