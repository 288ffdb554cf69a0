# 从村庄进入森林
map 2
hero 2 10 3
banner 幽暗森林
patrol child 3 12
