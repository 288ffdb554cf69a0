# 从森林回到村庄
map 1
hero 27 12 2
banner 灵魂村
