# 守卫（碰到就执行）：拦住玩家，跳一下，然后让开
say R 守卫 npc6_h 站住！前方是幽暗森林，很危险。
act guard 4 2
say R 守卫 npc6_h 既然你执意要去，就让你过去吧。
walk guard 0 8
