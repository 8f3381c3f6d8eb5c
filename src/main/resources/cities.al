Москва|txt/cities.txt
Санкт-Петербург|txt/cities.txt
Казань|txt/cities.txt
Нижний Новгород|txt/cities.txt
Самара|txt/cities.txt
Волгоград|txt/cities.txt
Ростов-на-Дону|txt/cities.txt
Золотое кольцо|ring.al
Екатеринбург|txt/cities.txt
Новосибирск|txt/cities.txt
Омск|txt/cities.txt
Красноярск|txt/cities.txt
Иркутск|txt/cities.txt
Хабаровск|txt/cities.txt
Владивосток|txt/cities.txt
Калининград|txt/cities.txt
