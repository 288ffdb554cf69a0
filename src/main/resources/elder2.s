# 村长的选项：optionIndex 0 愿意，1 以后再说
if optionIndex 0
call /elderyes.s
if optionIndex 1
say R 村长 npc1_h 那你先四处看看吧，想好了再来找我。
