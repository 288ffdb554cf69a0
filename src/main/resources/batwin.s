# 打败蝙蝠：它消失
state bat 4
say L 肖克 r1_h 总算把它赶跑了。
