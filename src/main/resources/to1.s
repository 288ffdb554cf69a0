# 进入村庄（新游戏）
map 1
hero 9 15 1
banner 灵魂村
