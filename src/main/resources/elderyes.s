# 接受村长的委托：镜头看向东边的出口，设置主线与支线任务，给钱和物品
say R 村长 npc1_h 太好了！森林就在村子东边的出口外面。
pan 208 0 4
say R 村长 npc1_h 沿着这条路一直往东走就到了。
pan -208 0 4
quest 0 2
quest 1 2
side 0 1
gold 200
item 45 2
say R 村长 npc1_h 这些你拿着，路上小心。
if ST 1
call /join18.s
set ST 2
