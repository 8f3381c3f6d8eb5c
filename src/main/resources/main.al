Города России|cities.al
Рассказ о дороге|txt/road.txt
Заметки путешественника|txt/notes.txt
Картинки и цвета|txt/markup.txt
Рассказ о дороге с длинным названием|txt/road.txt
Раздел без текста|txt/missing.txt
