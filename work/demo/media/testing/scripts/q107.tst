QUIZZ_TYPE=TEXT_DROP
FILE_LAYOUT=media/standart/layout.tst
QUESTION=Drag the words into the sentence.
DRAG_TEXT=photosynthesis;respiration;division
ANSWER=Plants make sugar by [DA] and burn it by [DA] .
RIGHT_ANSWER=1;2
REACTION_CORRECT=Right.
REACTION_INCORRECT=No: sugar is made by photosynthesis and burnt by respiration.
