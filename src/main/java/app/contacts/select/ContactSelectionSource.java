package app.contacts.select;

import java.util.List;

import ru.dalvetix.model.Contact;

/**
 * Интерфейс для фрагментов выбора контактов
 * 
 */
public interface ContactSelectionSource {

	/**
	 * Получить список выбранных контактов
	 * 
	 * @return Список выбранных контактов
	 */
	public List<Contact> getSelectedContacts();
}
