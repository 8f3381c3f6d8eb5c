Владимир|txt/ring.txt
Суздаль|txt/ring.txt
Ярославль|txt/ring.txt
